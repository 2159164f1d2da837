/*
 * Turns an icon base name and an ImageSize into a Swing ImageIcon loaded from a PNG on the
 * classpath. Each public getter picks one base name. The private getIcon joins that name with the
 * shared resource folder and the suffix for the chosen size. It then resolves the path through
 * this class and wraps the file it finds in an ImageIcon, or returns null when there is no file.
 * The class keeps no state between calls beyond its path strings, so the getters can be called in
 * any order.
 */
package com.dorlatro.client.resources;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Holds only static members, so callers use the class name directly and never need an instance.
 */
public class ResourcesUtility
{
    /**
     * Both slashes matter: the leading one makes Class.getResource resolve from the classpath root
     * instead of from this class's package, and the trailing one separates the folder from the
     * image name appended after it.
     */
    private static String RESOURCE_BASE    = "/com/dorlatro/client/resources/";

    /**
     * Each suffix is appended after the image name and must match the bundled file names exactly.
     * For example, "add" with X16 resolves to "/com/dorlatro/client/resources/add-16x16.png".
     */
    private static String X16_EXTENSION    = "-16x16.png";

    /**
     * The remaining suffixes follow the same pattern with the pixel size written twice; an image
     * present in one size but missing in another yields null only for the missing size.
     */
    private static String X22_EXTENSION    = "-22x22.png";

    private static String X32_EXTENSION    = "-32x32.png";

    private static String X48_EXTENSION    = "-48x48.png";

    private static String X64_EXTENSION    = "-64x64.png";

    private static String X128_EXTENSION   = "-128x128.png";

    /**
     * imageName is the bare base name without size or extension. A null size makes the switch
     * throw NullPointerException before any lookup. A null imageName is concatenated as the text
     * "null", normally matches no file, and so produces a null result.
     */
    private static ImageIcon getIcon( String imageName, ImageSize size )
    {
        // Starts as null so that a size with no matching case leaves nothing to load and the
        // method ends by returning null.
        URL urlIcon = null;
        // The cases differ only in the suffix; for X48 and "clock" the lookup path is
        // "/com/dorlatro/client/resources/clock-48x48.png".
        switch (size)
        {
            case X16:
                // Class.getResource returns null rather than throwing when no resource exists at
                // the path, which is how a missing image reaches the null check below.
                urlIcon = ResourcesUtility.class.getResource( RESOURCE_BASE + imageName + X16_EXTENSION );
                break;
            case X22:
                urlIcon = ResourcesUtility.class.getResource( RESOURCE_BASE + imageName + X22_EXTENSION );
                break;
            case X32:
                urlIcon = ResourcesUtility.class.getResource( RESOURCE_BASE + imageName + X32_EXTENSION );
                break;
            case X48:
                urlIcon = ResourcesUtility.class.getResource( RESOURCE_BASE + imageName + X48_EXTENSION );
                break;
            case X64:
                urlIcon = ResourcesUtility.class.getResource( RESOURCE_BASE + imageName + X64_EXTENSION );
                break;
            case X128:
                urlIcon = ResourcesUtility.class.getResource( RESOURCE_BASE + imageName + X128_EXTENSION );
                break;
            // Each of the six current ImageSize constants has a case, so this branch is reached
            // only if a constant is added to the enum without a matching case here; urlIcon then
            // stays null.
            default:
            	// Nothing
        }

        ImageIcon icon = null;
        // The guard means new ImageIcon is never given a null URL; callers receive null, not an
        // exception, for an unknown name or size and must check before using the icon.
        if (urlIcon != null)
        {
            // A new ImageIcon object is created on every call; this class keeps no reference to
            // it, so callers that reuse an icon may hold on to the returned object.
            icon = new ImageIcon( urlIcon );
        }
        // Either an icon built from the found resource or null; no placeholder image is
        // substituted.
        return icon;
    }

    /**
     * Every getter is a one-line delegation whose only content is the base name string; that
     * string, not the method name, must match the file name on the classpath.
     */
    public static ImageIcon getAddIcon( ImageSize size )
    {
        return getIcon( "add", size );
    }

    public static ImageIcon getAnnotateIcon( ImageSize size )
    {
        return getIcon( "annotate", size );
    }

    /**
     * The base name "archdoc" is shorter than the method name, so with X32 the file looked up is
     * "archdoc-32x32.png".
     */
    public static ImageIcon getArchiveDoctorIcon( ImageSize size )
    {
        return getIcon( "archdoc", size );
    }

    public static ImageIcon getArchiveIcon( ImageSize size )
    {
        return getIcon( "archive", size );
    }

    public static ImageIcon getArchiverIcon( ImageSize size )
    {
        return getIcon( "archiver", size );
    }

    public static ImageIcon getBootloadIcon( ImageSize size )
    {
        return getIcon( "bootload", size );
    }

    public static ImageIcon getBrowserIcon( ImageSize size )
    {
        return getIcon( "browser", size );
    }

    public static ImageIcon getCallMinerIcon( ImageSize size )
    {
        return getIcon( "callminer", size );
    }

    /**
     * The channel getters use hyphenated base names; getChannelIdleIsdnIcon with X22 looks up
     * "channel-idle-isdn-22x22.png" under the resource folder.
     */
    public static ImageIcon getChannelIdleAnalogueIcon( ImageSize size )
    {
        return getIcon( "channel-idle-analogue", size );
    }

    public static ImageIcon getChannelIdleIsdnIcon( ImageSize size )
    {
        return getIcon( "channel-idle-isdn", size );
    }

    public static ImageIcon getChannelIdleIpIcon( ImageSize size )
    {
        return getIcon( "channel-idle-ip", size );
    }

    public static ImageIcon getChannelInuseAnalogueIcon( ImageSize size )
    {
        return getIcon( "channel-inuse-analogue", size );
    }

    public static ImageIcon getChannelInuseIsdnIcon( ImageSize size )
    {
        return getIcon( "channel-inuse-isdn", size );
    }

    public static ImageIcon getChannelInuseIpIcon( ImageSize size )
    {
        return getIcon( "channel-inuse-ip", size );
    }

    public static ImageIcon getChannelOffIcon( ImageSize size )
    {
        return getIcon( "channel-off", size );
    }

    public static ImageIcon getCheckIcon( ImageSize size )
    {
        return getIcon( "check", size );
    }

    public static ImageIcon getClockIcon( ImageSize size )
    {
        return getIcon( "clock", size );
    }

    public static ImageIcon getColumnsIcon( ImageSize size )
    {
        return getIcon( "columns", size );
    }

    public static ImageIcon getConnectorIcon( ImageSize size )
    {
        return getIcon( "connector", size );
    }

    public static ImageIcon getCriteriaIcon( ImageSize size )
    {
        return getIcon( "criteria", size );
    }

    public static ImageIcon getDbIcon( ImageSize size )
    {
        return getIcon( "db", size );
    }

    public static ImageIcon getDbRebuildIcon( ImageSize size )
    {
        return getIcon( "db-rebuild", size );
    }

    public static ImageIcon getDeleteIcon( ImageSize size )
    {
        return getIcon( "delete", size );
    }

    public static ImageIcon getDesktopIcon( ImageSize size )
    {
        return getIcon( "desktop", size );
    }

    public static ImageIcon getDiscIcon( ImageSize size )
    {
        return getIcon( "disc", size );
    }

    public static ImageIcon getEditIcon( ImageSize size )
    {
        return getIcon( "edit", size );
    }

    public static ImageIcon getEmailIcon( ImageSize size )
    {
        return getIcon( "email", size );
    }

    /**
     * The event getters share the "event-" prefix, and each does its own independent lookup, so
     * one missing event image does not affect the others.
     */
    public static ImageIcon getEventLogIcon( ImageSize size )
    {
        return getIcon( "event-log", size );
    }

    public static ImageIcon getEventInfoIcon( ImageSize size )
    {
        return getIcon( "event-info", size );
    }

    public static ImageIcon getEventWarnIcon( ImageSize size )
    {
        return getIcon( "event-warn", size );
    }

    public static ImageIcon getEventErrorIcon( ImageSize size )
    {
        return getIcon( "event-error", size );
    }

    public static ImageIcon getEventNoneIcon( ImageSize size )
    {
        return getIcon( "event-none", size );
    }

    public static ImageIcon getEventLowIcon( ImageSize size )
    {
        return getIcon( "event-low", size );
    }

    public static ImageIcon getEventMediumIcon( ImageSize size )
    {
        return getIcon( "event-medium", size );
    }

    public static ImageIcon getEventHighIcon( ImageSize size )
    {
        return getIcon( "event-high", size );
    }

    public static ImageIcon getEventCriticalIcon( ImageSize size )
    {
        return getIcon( "event-critical", size );
    }

    public static ImageIcon getEventPlayerIcon( ImageSize size )
    {
        return getIcon( "event-player", size );
    }

    public static ImageIcon getExportIcon( ImageSize size )
    {
        return getIcon( "export", size );
    }

    public static ImageIcon getFactoryIcon( ImageSize size )
    {
        return getIcon( "factory", size );
    }

    public static ImageIcon getFetchIcon( ImageSize size )
    {
        return getIcon( "fetch", size );
    }

    public static ImageIcon getFlagIcon( ImageSize size )
    {
        return getIcon( "flag", size );
    }

    public static ImageIcon getFilterIcon( ImageSize size )
    {
        return getIcon( "filter", size );
    }

    /**
     * Folder base names keep the colour as a hyphenated part: getFolderBlueEmptyIcon with X64
     * looks up "folder-blue-empty-64x64.png".
     */
    public static ImageIcon getFolderBlueEmptyIcon( ImageSize size )
    {
        return getIcon( "folder-blue-empty", size );
    }

    public static ImageIcon getFolderGreenIcon( ImageSize size )
    {
        return getIcon( "folder-green", size );
    }

    public static ImageIcon getFolderRedIcon( ImageSize size )
    {
        return getIcon( "folder-red", size );
    }

    public static ImageIcon getKeyIcon( ImageSize size )
    {
        return getIcon( "key", size );
    }

    /**
     * Unlike the folder names, the LED base names have no hyphen between "led" and the colour. For
     * example, getLedLightBlueIcon with X16 resolves to "ledlightblue-16x16.png", so a file
     * renamed to a hyphenated form would make these getters return null.
     */
    public static ImageIcon getLedBlueIcon( ImageSize size )
    {
        return getIcon( "ledblue", size );
    }

    public static ImageIcon getLedGreenIcon( ImageSize size )
    {
        return getIcon( "ledgreen", size );
    }

    public static ImageIcon getLedGreyIcon( ImageSize size )
    {
        return getIcon( "ledgrey", size );
    }

    public static ImageIcon getLedLightBlueIcon( ImageSize size )
    {
        return getIcon( "ledlightblue", size );
    }

    public static ImageIcon getLedOrangeIcon( ImageSize size )
    {
        return getIcon( "ledorange", size );
    }

    public static ImageIcon getLedRedIcon( ImageSize size )
    {
        return getIcon( "ledred", size );
    }

    public static ImageIcon getLedPurpleIcon( ImageSize size )
    {
        return getIcon( "ledpurple", size );
    }

    public static ImageIcon getListenIcon( ImageSize size )
    {
        return getIcon( "listen", size );
    }

    public static ImageIcon getLogIcon( ImageSize size )
    {
        return getIcon( "log", size );
    }

    public static ImageIcon getLogDownloadIcon( ImageSize size )
    {
        return getIcon( "log-download", size );
    }

    public static ImageIcon getManagerIcon( ImageSize size )
    {
        return getIcon( "manager", size );
    }

    public static ImageIcon getMapIcon( ImageSize size )
    {
        return getIcon( "map", size );
    }

    /**
     * The media getters all use the "media-" prefix followed by further hyphenated parts, matching
     * file names such as "media-seek-forward-22x22.png".
     */
    public static ImageIcon getMediaPauseIcon( ImageSize size )
    {
        return getIcon( "media-pause", size );
    }

    public static ImageIcon getMediaPlayIcon( ImageSize size )
    {
        return getIcon( "media-play", size );
    }

    public static ImageIcon getMediaRepeatIcon( ImageSize size )
    {
        return getIcon( "media-repeat", size );
    }

    public static ImageIcon getMediaResetIcon( ImageSize size )
    {
        return getIcon( "media-reset", size );
    }

    public static ImageIcon getMediaSeekBackwardIcon( ImageSize size )
    {
        return getIcon( "media-seek-backward", size );
    }

    public static ImageIcon getMediaSeekForwardIcon( ImageSize size )
    {
        return getIcon( "media-seek-forward", size );
    }

    public static ImageIcon getMediaSkipBackwardIcon( ImageSize size )
    {
        return getIcon( "media-skip-backward", size );
    }

    public static ImageIcon getMediaSkipForwardIcon( ImageSize size )
    {
        return getIcon( "media-skip-forward", size );
    }

    public static ImageIcon getMediaStopIcon( ImageSize size )
    {
        return getIcon( "media-stop", size );
    }

    public static ImageIcon getMonitorIcon( ImageSize size )
    {
        return getIcon( "monitor", size );
    }

    public static ImageIcon getMuteIcon( ImageSize size )
    {
        return getIcon( "mute", size );
    }

    public static ImageIcon getNasIcon( ImageSize size )
    {
        return getIcon( "nas", size );
    }

    public static ImageIcon getNetworkIcon( ImageSize size )
    {
        return getIcon( "network", size );
    }

    public static ImageIcon getOpenIcon( ImageSize size )
    {
        return getIcon( "open", size );
    }

    public static ImageIcon getPageFirstIcon( ImageSize size )
    {
        return getIcon( "page-first", size );
    }

    /**
     * The base name is shortened to "page-prev", while the neighbouring getters spell out "first",
     * "next" and "last", so the file for X16 is "page-prev-16x16.png".
     */
    public static ImageIcon getPagePreviousIcon( ImageSize size )
    {
        return getIcon( "page-prev", size );
    }

    public static ImageIcon getPageReloadIcon( ImageSize size )
    {
        return getIcon( "page-reload", size );
    }

    public static ImageIcon getPageNextIcon( ImageSize size )
    {
        return getIcon( "page-next", size );
    }

    public static ImageIcon getPageLastIcon( ImageSize size )
    {
        return getIcon( "page-last", size );
    }

    public static ImageIcon getPanelDownIcon( ImageSize size )
    {
        return getIcon( "panel-down", size );
    }

    public static ImageIcon getPanelUpIcon( ImageSize size )
    {
        return getIcon( "panel-up", size );
    }

    public static ImageIcon getPhoneIcon( ImageSize size )
    {
        return getIcon( "phone", size );
    }

    public static ImageIcon getPlayerIcon( ImageSize size )
    {
        return getIcon( "player", size );
    }

    public static ImageIcon getPasswordIcon( ImageSize size )
    {
        return getIcon( "password", size );
    }

    public static ImageIcon getPreferencesIcon( ImageSize size )
    {
        return getIcon( "preferences", size );
    }

    public static ImageIcon getRaidIcon( ImageSize size )
    {
        return getIcon( "raid", size );
    }

    public static ImageIcon getRangeStartIcon( ImageSize size )
    {
        return getIcon( "range-start", size );
    }

    public static ImageIcon getRangeEndIcon( ImageSize size )
    {
        return getIcon( "range-end", size );
    }

    public static ImageIcon getRebuildIcon( ImageSize size )
    {
        return getIcon( "rebuild", size );
    }

    public static ImageIcon getRecordDownIcon( ImageSize size )
    {
        return getIcon( "record-down", size );
    }

    public static ImageIcon getRecordUpIcon( ImageSize size )
    {
        return getIcon( "record-up", size );
    }

    /**
     * The recorder getters share the "recorder-" prefix; each names a separate file, and none
     * falls back to another recorder image when its own file is absent.
     */
    public static ImageIcon getRecorderAppIcon( ImageSize size )
    {
        return getIcon( "recorder-app", size );
    }

    public static ImageIcon getRecorderBrowserIcon( ImageSize size )
    {
        return getIcon( "recorder-browser", size );
    }

    public static ImageIcon getRecorderControlIcon( ImageSize size )
    {
        return getIcon( "recorder-control", size );
    }

    public static ImageIcon getRecorderFactoryIcon( ImageSize size )
    {
        return getIcon( "recorder-factory", size );
    }

    public static ImageIcon getRecorderMonitorIcon( ImageSize size )
    {
        return getIcon( "recorder-monitor", size );
    }

    public static ImageIcon getRecorderStatusIcon( ImageSize size )
    {
        return getIcon( "recorder-status", size );
    }

    public static ImageIcon getRecorderSystemIcon( ImageSize size )
    {
        return getIcon( "recorder-system", size );
    }

    public static ImageIcon getRecorderUpgradeIcon( ImageSize size )
    {
        return getIcon( "recorder-upgrade", size );
    }

    public static ImageIcon getRecordingIcon( ImageSize size )
    {
        return getIcon( "recording", size );
    }

    public static ImageIcon getRemoveIcon( ImageSize size )
    {
        return getIcon( "remove", size );
    }

    public static ImageIcon getReplicatorIcon( ImageSize size )
    {
        return getIcon( "replicator", size );
    }

    public static ImageIcon getReportIcon( ImageSize size )
    {
        return getIcon( "report", size );
    }

    public static ImageIcon getResetIcon( ImageSize size )
    {
        return getIcon( "reset", size );
    }

    public static ImageIcon getRmanIcon( ImageSize size )
    {
        return getIcon( "rman", size );
    }

    public static ImageIcon getSaveIcon( ImageSize size )
    {
        return getIcon( "save", size );
    }

    public static ImageIcon getSearchIcon( ImageSize size )
    {
        return getIcon( "search", size );
    }

    public static ImageIcon getSkysoftConnectorIcon( ImageSize size )
    {
        return getIcon( "skysoft-connector", size );
    }

    public static ImageIcon getSkysoftReplayIcon( ImageSize size )
    {
        return getIcon( "skysoft-replay", size );
    }

    /**
     * "settings", "settings-download" and "settings-upload" are three separate files;
     * getSettingsIcon never falls back to or from the other two.
     */
    public static ImageIcon getSettingsIcon( ImageSize size )
    {
        return getIcon( "settings", size );
    }

    public static ImageIcon getSettingsDownloadIcon( ImageSize size )
    {
        return getIcon( "settings-download", size );
    }

    public static ImageIcon getSettingsUploadIcon( ImageSize size )
    {
        return getIcon( "settings-upload", size );
    }

    /**
     * The getters are not kept in strict alphabetical order (smdr-collector sits before shutdown),
     * so search for the base name string rather than relying on position.
     */
    public static ImageIcon getSmdrCollectorIcon( ImageSize size )
    {
        return getIcon( "smdr-collector", size );
    }

    public static ImageIcon getShutdownIcon( ImageSize size )
    {
        return getIcon( "shutdown", size );
    }

    public static ImageIcon getSnmpIcon( ImageSize size )
    {
        return getIcon( "snmp", size );
    }

    public static ImageIcon getSocketIcon( ImageSize size )
    {
        return getIcon( "socket", size );
    }

    public static ImageIcon getStreamingIcon( ImageSize size )
    {
        return getIcon( "streaming", size );
    }

    public static ImageIcon getToolsIcon( ImageSize size )
    {
        return getIcon( "tools", size );
    }

    public static ImageIcon getTrashIcon( ImageSize size )
    {
        return getIcon( "trash", size );
    }

    public static ImageIcon getUsbIcon( ImageSize size )
    {
        return getIcon( "usb", size );
    }

    public static ImageIcon getUserIcon( ImageSize size )
    {
        return getIcon( "user", size );
    }

    /**
     * A new icon needs only another method like this one and PNG files named with its base name
     * and the suffix of each size that should resolve; sizes without a file return null.
     */
    public static ImageIcon getWwwIcon( ImageSize size )
    {
        return getIcon( "www", size );
    }
}
