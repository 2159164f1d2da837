/*
 * Holds fixed tables of which audio encodings each container file type can hold and which
 * conversions are allowed, plus helpers that identify a file's type and start or stop the audio
 * and codec providers. The three static EnumMap tables are filled once, at class load, and are
 * only read after that; the public getters hand out arrays copied from them, so callers never get
 * the internal lists. getMediaType opens the file through javax.sound AudioSystem and maps its
 * encoding and channel count, while getMediaFileType uses only the extension.
 * isConversionSupported checks a requested conversion against all three tables in turn.
 */
package com.dorlatro.client.media.medpro;

import com.dorlatro.client.media.codec.ClientCodecUtility;
import com.dorlatro.client.media.spi.ClientAudioFormats;
import com.dorlatro.codec.CodecUtility;
import com.dorlatro.medpro.AudioFormats;
import com.dorlatro.medpro.PcmAudioFormats;

import java.io.File;
import java.io.IOException;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.tritonus.core.TAudioConfig;
import org.xiph.speex.spi.SpeexEncoding;

/**
 * A grab bag of mediaprocessing utility methods.
 */
public class MediaUtility {

    /**
     * Maps each container type to the encodings it can hold as an output target;
     * isFileFormatSupported and the last step of isConversionSupported read it. PCM, TRCX and
     * SKYREC have no entry, so lookups for them return null.
     */
    private static final Map<MediaFileType, List<MediaEncodingType>> FORMATS_MAP = new EnumMap<MediaFileType, List<MediaEncodingType>>(
            MediaFileType.class);

    static {

        // A single local variable is reused, but each put gets a new list, because the map keeps
        // the list reference and a shared list would tie two entries together.
        List<MediaEncodingType> l = new LinkedList<MediaEncodingType>();
        l.add(MediaEncodingType.G711ALAW);
        FORMATS_MAP.put(MediaFileType.ALAW, l);

        // The raw A-law and u-law containers each hold only their own mono encoding, with no
        // duplex variant.
        l = new LinkedList<MediaEncodingType>();
        l.add(MediaEncodingType.G711ULAW);
        FORMATS_MAP.put(MediaFileType.ULAW, l);

        // WAV and AU accept the same six encodings: A-law, u-law and PCM, each in mono and duplex
        // form.
        l = new LinkedList<MediaEncodingType>();
        l.add(MediaEncodingType.G711ALAW);
        l.add(MediaEncodingType.G711ALAW_DUPLEX);
        l.add(MediaEncodingType.G711ULAW);
        l.add(MediaEncodingType.G711ULAW_DUPLEX);
        l.add(MediaEncodingType.PCM);
        l.add(MediaEncodingType.PCM_DUPLEX);
        FORMATS_MAP.put(MediaFileType.WAV, l);

        // AIFC omits both A-law variants, so isFileFormatSupported(G711ALAW, AIFC) gives false.
        l = new LinkedList<MediaEncodingType>();
        l.add(MediaEncodingType.G711ULAW);
        l.add(MediaEncodingType.G711ULAW_DUPLEX);
        l.add(MediaEncodingType.PCM);
        l.add(MediaEncodingType.PCM_DUPLEX);
        FORMATS_MAP.put(MediaFileType.AIFC, l);

        l = new LinkedList<MediaEncodingType>();
        l.add(MediaEncodingType.G711ALAW);
        l.add(MediaEncodingType.G711ALAW_DUPLEX);
        l.add(MediaEncodingType.G711ULAW);
        l.add(MediaEncodingType.G711ULAW_DUPLEX);
        l.add(MediaEncodingType.PCM);
        l.add(MediaEncodingType.PCM_DUPLEX);
        FORMATS_MAP.put(MediaFileType.AU, l);

        // MP3 and SPX each hold only their own codec, mono or duplex.
        l = new LinkedList<MediaEncodingType>();
        l.add(MediaEncodingType.MPEG1L3);
        l.add(MediaEncodingType.MPEG1L3_DUPLEX);
        FORMATS_MAP.put(MediaFileType.MP3, l);

        l = new LinkedList<MediaEncodingType>();
        l.add(MediaEncodingType.SPEEX);
        l.add(MediaEncodingType.SPEEX_DUPLEX);
        FORMATS_MAP.put(MediaFileType.SPX, l);
        
        // TRC is the only container listing TRCSPX, AMBE_34 and HQVQ. It lists no PCM, and it has
        // no duplex form of TRCSPX or HQVQ.
        l = new LinkedList<MediaEncodingType>();
        l.add(MediaEncodingType.G711ALAW);
        l.add(MediaEncodingType.G711ALAW_DUPLEX);
        l.add(MediaEncodingType.G711ULAW);
        l.add(MediaEncodingType.G711ULAW_DUPLEX);
        l.add(MediaEncodingType.TRCSPX);
        l.add(MediaEncodingType.AMBE_34);
        l.add(MediaEncodingType.AMBE_34_DUPLEX);        
        l.add(MediaEncodingType.HQVQ);        
        FORMATS_MAP.put(MediaFileType.TRC, l);
    }

    /**
     * Maps a source container type to the container types it may be converted to. Every target in
     * these lists is one of the seven types returned by getWritableFileTypes, so TRC, TRCX, SKYREC
     * and PCM can only be sources.
     */
    private static final Map<MediaFileType, List<MediaFileType>> FILE_CONVERSION_MAP;
    static {
        // The field is final and assigned only here, so the static block is its single point of
        // initialisation.
        FILE_CONVERSION_MAP = new EnumMap<MediaFileType, List<MediaFileType>>(MediaFileType.class);

        // ALAW lists every writable target except ALAW itself; ULAW below likewise leaves out
        // ULAW.
        List<MediaFileType> l = new LinkedList<MediaFileType>();
        l.add(MediaFileType.ULAW);
        l.add(MediaFileType.WAV);
        l.add(MediaFileType.MP3);
        l.add(MediaFileType.AIFC);
        l.add(MediaFileType.AU);
        l.add(MediaFileType.SPX);
        FILE_CONVERSION_MAP.put(MediaFileType.ALAW, l);

        l = new LinkedList<MediaFileType>();
        l.add(MediaFileType.ALAW);
        l.add(MediaFileType.WAV);
        l.add(MediaFileType.MP3);
        l.add(MediaFileType.AIFC);
        l.add(MediaFileType.AU);
        l.add(MediaFileType.SPX);
        FILE_CONVERSION_MAP.put(MediaFileType.ULAW, l);

        // WAV includes itself as a target, so a WAV file can be rewritten as WAV with another
        // encoding.
        l = new LinkedList<MediaFileType>();
        l.add(MediaFileType.ALAW);
        l.add(MediaFileType.ULAW);
        l.add(MediaFileType.WAV);
        l.add(MediaFileType.MP3);
        l.add(MediaFileType.AIFC);
        l.add(MediaFileType.AU);
        l.add(MediaFileType.SPX);
        // The same list object is stored under both WAV and PCM, so any change to it would show
        // under both keys.
        FILE_CONVERSION_MAP.put(MediaFileType.WAV, l);
        // A .pcm with a header holds PCM as a WAV does
        FILE_CONVERSION_MAP.put(MediaFileType.PCM, l);

        // AIFC sources may not go to ALAW, but they may go to AIFC itself.
        l = new LinkedList<MediaFileType>();
        l.add(MediaFileType.ULAW);
        l.add(MediaFileType.WAV);
        l.add(MediaFileType.MP3);
        l.add(MediaFileType.AIFC);
        l.add(MediaFileType.AU);
        l.add(MediaFileType.SPX);
        FILE_CONVERSION_MAP.put(MediaFileType.AIFC, l);

        l = new LinkedList<MediaFileType>();
        l.add(MediaFileType.ALAW);
        l.add(MediaFileType.ULAW);
        l.add(MediaFileType.WAV);
        l.add(MediaFileType.MP3);
        l.add(MediaFileType.AIFC);
        l.add(MediaFileType.AU);
        l.add(MediaFileType.SPX);
        FILE_CONVERSION_MAP.put(MediaFileType.AU, l);

        // MP3 lists every writable target except MP3, and SPX below lists every one except SPX.
        l = new LinkedList<MediaFileType>();
        l.add(MediaFileType.ALAW);
        l.add(MediaFileType.ULAW);
        l.add(MediaFileType.WAV);
        l.add(MediaFileType.AIFC);
        l.add(MediaFileType.AU);
        l.add(MediaFileType.SPX);
        FILE_CONVERSION_MAP.put(MediaFileType.MP3, l);

        l = new LinkedList<MediaFileType>();
        l.add(MediaFileType.ALAW);
        l.add(MediaFileType.ULAW);
        l.add(MediaFileType.WAV);
        l.add(MediaFileType.MP3);
        l.add(MediaFileType.AIFC);
        l.add(MediaFileType.AU);
        FILE_CONVERSION_MAP.put(MediaFileType.SPX, l);

        // TRC, TRCX and SKYREC sources may each go to all seven writable containers.
        l = new LinkedList<MediaFileType>();
        l.add(MediaFileType.ALAW);
        l.add(MediaFileType.ULAW);
        l.add(MediaFileType.WAV);
        l.add(MediaFileType.MP3);
        l.add(MediaFileType.AIFC);
        l.add(MediaFileType.AU);
        l.add(MediaFileType.SPX);
        FILE_CONVERSION_MAP.put(MediaFileType.TRC, l);

        l = new LinkedList<MediaFileType>();
        l.add(MediaFileType.ALAW);
        l.add(MediaFileType.ULAW);
        l.add(MediaFileType.WAV);
        l.add(MediaFileType.MP3);
        l.add(MediaFileType.AIFC);
        l.add(MediaFileType.AU);
        l.add(MediaFileType.SPX);
        FILE_CONVERSION_MAP.put(MediaFileType.TRCX, l);

        l = new LinkedList<MediaFileType>();
        l.add(MediaFileType.ALAW);
        l.add(MediaFileType.ULAW);
        l.add(MediaFileType.WAV);
        l.add(MediaFileType.MP3);
        l.add(MediaFileType.AIFC);
        l.add(MediaFileType.AU);
        l.add(MediaFileType.SPX);
        FILE_CONVERSION_MAP.put(MediaFileType.SKYREC, l);
    }

    /**
     * Maps a source encoding to the encodings it can be converted to. Every key gets its own list
     * of the same ten encodings, which are exactly the ones in getWritableMediaTypes. The outcome
     * therefore turns only on whether the input is a key and the output is one of those ten;
     * TRCSPX, AMBE_34 and HQVQ can be inputs but never outputs.
     */
    private static final Map<MediaEncodingType, List<MediaEncodingType>> MEDIA_CONVERSION_MAP;
    static {
        MEDIA_CONVERSION_MAP = new EnumMap<MediaEncodingType, List<MediaEncodingType>>(
                MediaEncodingType.class);

        List<MediaEncodingType> l = new LinkedList<MediaEncodingType>();
        l.add(MediaEncodingType.G711ALAW);
        l.add(MediaEncodingType.G711ALAW_DUPLEX);
        l.add(MediaEncodingType.G711ULAW);
        l.add(MediaEncodingType.G711ULAW_DUPLEX);
        l.add(MediaEncodingType.MPEG1L3);
        l.add(MediaEncodingType.MPEG1L3_DUPLEX);
        l.add(MediaEncodingType.PCM);
        l.add(MediaEncodingType.PCM_DUPLEX);
        l.add(MediaEncodingType.SPEEX);
        l.add(MediaEncodingType.SPEEX_DUPLEX);        
        MEDIA_CONVERSION_MAP.put(MediaEncodingType.G711ALAW, l);

        l = new LinkedList<MediaEncodingType>();
        l.add(MediaEncodingType.G711ALAW);
        l.add(MediaEncodingType.G711ALAW_DUPLEX);
        l.add(MediaEncodingType.G711ULAW);
        l.add(MediaEncodingType.G711ULAW_DUPLEX);
        l.add(MediaEncodingType.MPEG1L3);
        l.add(MediaEncodingType.MPEG1L3_DUPLEX);
        l.add(MediaEncodingType.PCM);
        l.add(MediaEncodingType.PCM_DUPLEX);
        l.add(MediaEncodingType.SPEEX);
        l.add(MediaEncodingType.SPEEX_DUPLEX);        
        MEDIA_CONVERSION_MAP.put(MediaEncodingType.G711ALAW_DUPLEX, l);        
        
        l = new LinkedList<MediaEncodingType>();
        l.add(MediaEncodingType.G711ALAW);
        l.add(MediaEncodingType.G711ALAW_DUPLEX);
        l.add(MediaEncodingType.G711ULAW);
        l.add(MediaEncodingType.G711ULAW_DUPLEX);
        l.add(MediaEncodingType.MPEG1L3);
        l.add(MediaEncodingType.MPEG1L3_DUPLEX);
        l.add(MediaEncodingType.PCM);
        l.add(MediaEncodingType.PCM_DUPLEX);
        l.add(MediaEncodingType.SPEEX); 
        l.add(MediaEncodingType.SPEEX_DUPLEX); 
        MEDIA_CONVERSION_MAP.put(MediaEncodingType.G711ULAW, l);

        l = new LinkedList<MediaEncodingType>();
        l.add(MediaEncodingType.G711ALAW);
        l.add(MediaEncodingType.G711ALAW_DUPLEX);
        l.add(MediaEncodingType.G711ULAW);
        l.add(MediaEncodingType.G711ULAW_DUPLEX);
        l.add(MediaEncodingType.MPEG1L3);
        l.add(MediaEncodingType.MPEG1L3_DUPLEX);
        l.add(MediaEncodingType.PCM);
        l.add(MediaEncodingType.PCM_DUPLEX);
        l.add(MediaEncodingType.SPEEX); 
        l.add(MediaEncodingType.SPEEX_DUPLEX); 
        MEDIA_CONVERSION_MAP.put(MediaEncodingType.G711ULAW_DUPLEX, l);
        
        l = new LinkedList<MediaEncodingType>();
        l.add(MediaEncodingType.G711ALAW);
        l.add(MediaEncodingType.G711ALAW_DUPLEX);
        l.add(MediaEncodingType.G711ULAW);
        l.add(MediaEncodingType.G711ULAW_DUPLEX);
        l.add(MediaEncodingType.MPEG1L3);
        l.add(MediaEncodingType.MPEG1L3_DUPLEX);
        l.add(MediaEncodingType.PCM);
        l.add(MediaEncodingType.PCM_DUPLEX);
        l.add(MediaEncodingType.SPEEX); 
        l.add(MediaEncodingType.SPEEX_DUPLEX); 
        MEDIA_CONVERSION_MAP.put(MediaEncodingType.PCM, l);

        l = new LinkedList<MediaEncodingType>();
        l.add(MediaEncodingType.G711ALAW);
        l.add(MediaEncodingType.G711ALAW_DUPLEX);
        l.add(MediaEncodingType.G711ULAW);
        l.add(MediaEncodingType.G711ULAW_DUPLEX);
        l.add(MediaEncodingType.MPEG1L3);
        l.add(MediaEncodingType.MPEG1L3_DUPLEX);
        l.add(MediaEncodingType.PCM);
        l.add(MediaEncodingType.PCM_DUPLEX);
        l.add(MediaEncodingType.SPEEX); 
        l.add(MediaEncodingType.SPEEX_DUPLEX); 
        MEDIA_CONVERSION_MAP.put(MediaEncodingType.PCM_DUPLEX, l);

        l = new LinkedList<MediaEncodingType>();
        l.add(MediaEncodingType.G711ALAW);
        l.add(MediaEncodingType.G711ALAW_DUPLEX);
        l.add(MediaEncodingType.G711ULAW);
        l.add(MediaEncodingType.G711ULAW_DUPLEX);
        l.add(MediaEncodingType.MPEG1L3);
        l.add(MediaEncodingType.MPEG1L3_DUPLEX);
        l.add(MediaEncodingType.PCM);
        l.add(MediaEncodingType.PCM_DUPLEX);
        l.add(MediaEncodingType.SPEEX); 
        l.add(MediaEncodingType.SPEEX_DUPLEX); 
        MEDIA_CONVERSION_MAP.put(MediaEncodingType.MPEG1L3, l);        
            
        l = new LinkedList<MediaEncodingType>();
        l.add(MediaEncodingType.G711ALAW);
        l.add(MediaEncodingType.G711ALAW_DUPLEX);
        l.add(MediaEncodingType.G711ULAW);
        l.add(MediaEncodingType.G711ULAW_DUPLEX);
        l.add(MediaEncodingType.MPEG1L3);
        l.add(MediaEncodingType.MPEG1L3_DUPLEX);
        l.add(MediaEncodingType.PCM);
        l.add(MediaEncodingType.PCM_DUPLEX);
        l.add(MediaEncodingType.SPEEX); 
        l.add(MediaEncodingType.SPEEX_DUPLEX); 
        MEDIA_CONVERSION_MAP.put(MediaEncodingType.MPEG1L3_DUPLEX, l);    

        l = new LinkedList<MediaEncodingType>();
        l.add(MediaEncodingType.G711ALAW);
        l.add(MediaEncodingType.G711ALAW_DUPLEX);
        l.add(MediaEncodingType.G711ULAW);
        l.add(MediaEncodingType.G711ULAW_DUPLEX);
        l.add(MediaEncodingType.MPEG1L3);
        l.add(MediaEncodingType.MPEG1L3_DUPLEX);
        l.add(MediaEncodingType.PCM);
        l.add(MediaEncodingType.PCM_DUPLEX);
        l.add(MediaEncodingType.SPEEX);
        l.add(MediaEncodingType.SPEEX_DUPLEX);        
        MEDIA_CONVERSION_MAP.put(MediaEncodingType.SPEEX, l);

        l = new LinkedList<MediaEncodingType>();
        l.add(MediaEncodingType.G711ALAW);
        l.add(MediaEncodingType.G711ALAW_DUPLEX);
        l.add(MediaEncodingType.G711ULAW);
        l.add(MediaEncodingType.G711ULAW_DUPLEX);
        l.add(MediaEncodingType.MPEG1L3);
        l.add(MediaEncodingType.MPEG1L3_DUPLEX);
        l.add(MediaEncodingType.PCM);
        l.add(MediaEncodingType.PCM_DUPLEX);
        l.add(MediaEncodingType.SPEEX);
        l.add(MediaEncodingType.SPEEX_DUPLEX);        
        MEDIA_CONVERSION_MAP.put(MediaEncodingType.SPEEX_DUPLEX, l);
        
        // The TRC-only encodings TRCSPX, AMBE_34 (with its duplex form) and HQVQ appear here only
        // as keys, so they can be decoded from but not produced.
        l = new LinkedList<MediaEncodingType>();
        l.add(MediaEncodingType.G711ALAW);
        l.add(MediaEncodingType.G711ALAW_DUPLEX);
        l.add(MediaEncodingType.G711ULAW);
        l.add(MediaEncodingType.G711ULAW_DUPLEX);
        l.add(MediaEncodingType.MPEG1L3);
        l.add(MediaEncodingType.MPEG1L3_DUPLEX);
        l.add(MediaEncodingType.PCM);
        l.add(MediaEncodingType.PCM_DUPLEX);
        l.add(MediaEncodingType.SPEEX);
        l.add(MediaEncodingType.SPEEX_DUPLEX);        
        MEDIA_CONVERSION_MAP.put(MediaEncodingType.TRCSPX, l);
        
        l = new LinkedList<MediaEncodingType>();
        l.add(MediaEncodingType.G711ALAW);
        l.add(MediaEncodingType.G711ALAW_DUPLEX);
        l.add(MediaEncodingType.G711ULAW);
        l.add(MediaEncodingType.G711ULAW_DUPLEX);
        l.add(MediaEncodingType.MPEG1L3);
        l.add(MediaEncodingType.MPEG1L3_DUPLEX);
        l.add(MediaEncodingType.PCM);
        l.add(MediaEncodingType.PCM_DUPLEX);
        l.add(MediaEncodingType.SPEEX);
        l.add(MediaEncodingType.SPEEX_DUPLEX);        
        MEDIA_CONVERSION_MAP.put(MediaEncodingType.AMBE_34, l);
        
        l = new LinkedList<MediaEncodingType>();
        l.add(MediaEncodingType.G711ALAW);
        l.add(MediaEncodingType.G711ALAW_DUPLEX);
        l.add(MediaEncodingType.G711ULAW);
        l.add(MediaEncodingType.G711ULAW_DUPLEX);
        l.add(MediaEncodingType.MPEG1L3);
        l.add(MediaEncodingType.MPEG1L3_DUPLEX);
        l.add(MediaEncodingType.PCM);
        l.add(MediaEncodingType.PCM_DUPLEX);
        l.add(MediaEncodingType.SPEEX);
        l.add(MediaEncodingType.SPEEX_DUPLEX);        
        MEDIA_CONVERSION_MAP.put(MediaEncodingType.AMBE_34_DUPLEX, l);   
        
        l = new LinkedList<MediaEncodingType>();
        l.add(MediaEncodingType.G711ALAW);
        l.add(MediaEncodingType.G711ALAW_DUPLEX);
        l.add(MediaEncodingType.G711ULAW);
        l.add(MediaEncodingType.G711ULAW_DUPLEX);
        l.add(MediaEncodingType.MPEG1L3);
        l.add(MediaEncodingType.MPEG1L3_DUPLEX);
        l.add(MediaEncodingType.PCM);
        l.add(MediaEncodingType.PCM_DUPLEX);
        l.add(MediaEncodingType.SPEEX);
        l.add(MediaEncodingType.SPEEX_DUPLEX);        
        MEDIA_CONVERSION_MAP.put(MediaEncodingType.HQVQ, l);            
    }

    /**
     * Initializes media processing.
     */
    public static void initMediaProcessing() {
        // These LAME settings are set before the providers are loaded below, so MP3 output keeps
        // the channels of its source and is encoded at 24 kbit/s without VBR.
        System.setProperty("tritonus.lame.quality", "middle");
        System.setProperty("tritonus.lame.bitrate", "24");
        System.setProperty("tritonus.lame.chmode", "auto");
        System.setProperty("tritonus.lame.vbr", "false");

        // The return values are discarded, so only the side effects of these calls matter. They
        // run after the system properties above are set, as that comment requires.
        TAudioConfig.getAudioFileReaders();
        TAudioConfig.getAudioFileWriters();
        TAudioConfig.getFormatConversionProviders();
        
        // The shared codecs are initialised before the client codecs; finiMediaProcessing shuts
        // them down in the same order.
        CodecUtility.initCodecs();
        ClientCodecUtility.initCodecs();
    }

    /**
     * Closes media processing.
     */
    public static void finiMediaProcessing() {
        // Shared codecs are shut down first, then the client ones, matching the order
        // initMediaProcessing used to start them.
        CodecUtility.finiCodecs();
        ClientCodecUtility.finiCodecs();
    }

    /**
     * Returns an array of supported media types for the given file type.
     * 
     * @param mft The file type.
     * @return An array of supported media types for the given file type.
     */
    public static MediaEncodingType[] getSupportedMediaTypes(MediaFileType mft) {
        // The type must have an entry in FORMATS_MAP. For PCM, TRCX, SKYREC or null the list is
        // null, and the next line throws NullPointerException.
        List<MediaEncodingType> metList = FORMATS_MAP.get(mft);
        return metList.toArray(new MediaEncodingType[metList.size()]);
    }

    /**
     * Returns an array of supported file types for the given file type.
     * 
     * @param mft The format.
     * @return An array of supported file types for the given file type.
     */
    public static MediaFileType[] getSupportedFileTypes(MediaFileType mft) {
        // Returns a fresh array each call.
        List<MediaFileType> mftList = FILE_CONVERSION_MAP.get(mft);
        // Keys without an entry, such as null, give a null list here, so toArray throws
        // NullPointerException. PCM and WAV return equal arrays because they share one list.
        return mftList.toArray(new MediaFileType[mftList.size()]);
    }

    /**
     * Returns an array of supported file types for writing.
     * 
     * @return An array of supported file types for writing.
     */
    public static MediaFileType[] getWritableFileTypes() {
        // A new array is built on each call, so callers may change it without affecting later
        // calls. The seven types are the full set of targets used in FILE_CONVERSION_MAP.
        MediaFileType[] writableFileTypes = { MediaFileType.ALAW, MediaFileType.ULAW,
                MediaFileType.WAV, MediaFileType.AIFC, MediaFileType.AU, MediaFileType.MP3,
                MediaFileType.SPX };

        return writableFileTypes;
    }

    /**
     * Returns an array of writable media types.
     * 
     * @return An array of writable media types.
     */
    public static MediaEncodingType[] getWritableMediaTypes() {
        // A new array is built on each call. The ten entries match the value lists of
        // MEDIA_CONVERSION_MAP, though in a different order.
        MediaEncodingType[] writableMediaTypes = { MediaEncodingType.PCM,
                MediaEncodingType.PCM_DUPLEX, MediaEncodingType.G711ALAW,
                MediaEncodingType.G711ALAW_DUPLEX, MediaEncodingType.G711ULAW,
                MediaEncodingType.G711ULAW_DUPLEX, MediaEncodingType.MPEG1L3,
                MediaEncodingType.MPEG1L3_DUPLEX, MediaEncodingType.SPEEX,
                MediaEncodingType.SPEEX_DUPLEX };

        return writableMediaTypes;
    }

    /**
     * Returns the media type of the given file.
     * 
     * @param f
     *            The file.
     * @return The MediaType of the given file, if supported, else null.
     */
    public static MediaEncodingType getMediaType(File f) {
        // Stays null unless one branch below sets it. That happens for an unmatched encoding, a
        // channel count other than 1 or 2 in a channel-aware branch, or any exception while
        // opening the file.
        MediaEncodingType met = null;
        AudioInputStream ais = null;
        try {
            // This throws for a missing, unreadable or unrecognised file; the catch below turns
            // that into a null result.
            ais = AudioSystem.getAudioInputStream(f);
            AudioFormat af = ais.getFormat();
            // Only the encoding and the channel count are examined, so sample rate and sample size
            // do not affect the result. For example, any stereo file whose encoding equals the
            // NB_MONO encoding gives PCM_DUPLEX.
            if (af.getEncoding().equals(PcmAudioFormats.NB_MONO.getEncoding())) {
                // One channel maps to the plain type and two to the _DUPLEX type. Any other count,
                // including AudioSystem.NOT_SPECIFIED (-1), leaves met null.
                switch (af.getChannels()) {
                case 1:
                    met = MediaEncodingType.PCM;
                    break;
                case 2:
                    met = MediaEncodingType.PCM_DUPLEX;
                    break;
                default:
                    // Intentionally left blank.
                }
            }
            else if (af.getEncoding().equals(AudioFormats.ALAW_FORMAT.getEncoding())) {
                switch (af.getChannels()) {
                case 1:
                    met = MediaEncodingType.G711ALAW;
                    break;
                case 2:
                    met = MediaEncodingType.G711ALAW_DUPLEX;
                    break;
                default:
                    // Intentionally left blank.
                }
            }
            else if (af.getEncoding().equals(AudioFormats.ULAW_FORMAT.getEncoding())) {
                switch (af.getChannels()) {
                case 1:
                    met = MediaEncodingType.G711ULAW;
                    break;
                case 2:
                    met = MediaEncodingType.G711ULAW_DUPLEX;
                    break;
                default:
                    // Intentionally left blank.
                }
            }
            else if (af.getEncoding().equals(ClientAudioFormats.MPEG1L3_ENCODING)) {
                switch (af.getChannels()) {
                case 1:
                    met = MediaEncodingType.MPEG1L3;
                    break;
                case 2:
                    met = MediaEncodingType.MPEG1L3_DUPLEX;
                    break;
                default:
                    // Intentionally left blank.
                }
            }
            else if (af.getEncoding().equals(ClientAudioFormats.MPEG2DOT5L3_ENCODING)) {
                switch (af.getChannels()) {
                case 1:
                    met = MediaEncodingType.MPEG1L3;
                    break;
                case 2:
                    met = MediaEncodingType.MPEG1L3_DUPLEX;
                    break;
                default:
                    // Intentionally left blank.
                }
            }
            else if (af.getEncoding().equals(ClientAudioFormats.SPEEX_FORMAT.getEncoding())) {
                switch (af.getChannels()) {
                case 1:
                    met = MediaEncodingType.SPEEX;
                    break;
                case 2:
                    met = MediaEncodingType.SPEEX_DUPLEX;
                    break;
                default:
                    // Intentionally left blank.
                }
            }
            else if (af.getEncoding().equals(SpeexEncoding.SPEEX)) {
                switch (af.getChannels()) {
                case 1:
                    met = MediaEncodingType.SPEEX;
                    break;
                case 2:
                    met = MediaEncodingType.SPEEX_DUPLEX;
                    break;
                default:
                    // Intentionally left blank.
                }
            }
            else if(af.getEncoding().equals(AudioFormats.TRCSPX_FORMAT.getEncoding())) {
                met = MediaEncodingType.SPEEX;                
            }
            else if(af.getEncoding().equals(AudioFormats.AMBE_34_FORMAT.getEncoding())) {
                switch (af.getChannels()) {
                case 1:
                    met = MediaEncodingType.AMBE_34;
                    break;
                case 2:
                    met = MediaEncodingType.AMBE_34_DUPLEX;
                    break;
                default:
                    // Intentionally left blank.
                }                
            }
            else if(af.getEncoding().equals(AudioFormats.HQVQ_FORMAT.getEncoding())) {
                met = MediaEncodingType.HQVQ;               
            }            
        } catch (Exception e) {
            // Intentionally left blank.
        } finally {
            // The stream is closed whether or not detection succeeded, and a failure while closing
            // does not change the result.
            if (ais != null) {
                try {
                    ais.close();
                } catch (IOException e) {
                    // Intentionally left blank.
                }
            }
        }
        // The result is either null or a value from the branches above; no exception leaves this
        // method.
        return met;
    }

    /**
     * Returns the format of the given file.
     * 
     * @param f
     *            The file.
     * @return The MediaFileType the given file, if supported, else null.
     */
    public static MediaFileType getMediaFileType(File f) {
        // The extension is taken from the absolute path, after the last '.' anywhere in it. With
        // no dot, lastIndexOf gives -1, so the whole path is compared and nothing matches. For
        // "/rec/call.d/take" the text after the last dot is "d/take", which also gives null.
        String fileName = f.getAbsolutePath();
        String fileExt = fileName.substring(fileName.lastIndexOf('.') + 1);
        MediaFileType mft = null;

        // Matching ignores case, so "/tmp/Call.WAV" yields WAV. Any extension not listed leaves
        // mft null.
        if (fileExt.compareToIgnoreCase("alaw") == 0) {
            mft = MediaFileType.ALAW;
        }
        else if (fileExt.compareToIgnoreCase("ulaw") == 0) {
            mft = MediaFileType.ULAW;
        }
        else if (fileExt.compareToIgnoreCase("pcm") == 0) {
            // PCM is recognised by extension even though FORMATS_MAP has no PCM entry.
            mft = MediaFileType.PCM;
        }
        else if (fileExt.compareToIgnoreCase("wav") == 0) {
            mft = MediaFileType.WAV;
        }
        else if (fileExt.compareToIgnoreCase("aifc") == 0) {
            mft = MediaFileType.AIFC;
        }
        else if (fileExt.compareToIgnoreCase("au") == 0) {
            mft = MediaFileType.AU;
        }
        else if (fileExt.compareToIgnoreCase("mp3") == 0) {
            mft = MediaFileType.MP3;
        }
        else if (fileExt.compareToIgnoreCase("spx") == 0) {
            mft = MediaFileType.SPX;
        }
        else if (fileExt.compareToIgnoreCase("trc") == 0) {
            mft = MediaFileType.TRC;
        }
        else if (fileExt.compareToIgnoreCase("trcx") == 0) {
            mft = MediaFileType.TRCX;
        }
        else if (fileExt.compareToIgnoreCase("skyrec") == 0) {
            mft = MediaFileType.SKYREC;
        }

        return mft;
    }

    /**
     * Returns the extension of the given mediafiletype.
     * 
     * @param mft
     *            The media filetype.
     * @return The extension.
     */
    public static String getMediaFileTypeExtension(MediaFileType mft) {
        // Returned unchanged for any constant with no case below, so the caller gets an empty
        // string rather than null.
        String extension = "";

        // Switching on a null enum throws NullPointerException, so mft must not be null.
        switch (mft) {
        case ALAW:
            extension = ".alaw";
            break;
        case ULAW:
            extension = ".ulaw";
            break;
        case PCM:
            extension = ".pcm";
            break;
        case WAV:
            extension = ".wav";
            break;
        case AIFC:
            extension = ".aifc";
            break;
        case AU:
            extension = ".au";
            break;
        case MP3:
            extension = ".mp3";
            break;
        case SPX:
            extension = ".spx";
            break;
        case TRC:
            extension = ".trc";
            break;
        case TRCX:
            extension = ".trcx";
            break;
        case SKYREC:
            extension = ".skyrec";
            break;
        default:
            // Intentionally left blank.
        }

        // Each result includes the leading dot (".wav"), whereas getMediaFileType matches the
        // extension without it.
        return extension;
    }

    /**
     * Tests if the specified conversion is supported.
     * 
     * @param inMediaType The input media type.
     * @param inFileType The input file type.
     * @param outMediaType The output media type.
     * @param outFileType The output file type.
     * @return True if the conversion is supported.
     */
    public static boolean isConversionSupported(MediaEncodingType inMediaType,
            MediaFileType inFileType, MediaEncodingType outMediaType, MediaFileType outFileType) {        
        // The three table checks below run in turn, and a later one runs only if the earlier ones
        // passed.
        boolean isSupported = false;        
        // A type with no entry, including null, gives false: an input encoding skips the other
        // checks, an input or output container fails its own.
        List<MediaEncodingType> metList = MEDIA_CONVERSION_MAP.get(inMediaType);
        // Step one asks whether the input encoding can become the output encoding. For example,
        // PCM to G711ALAW passes because PCM's list contains G711ALAW.
        if (metList != null) {
            isSupported = metList.contains(outMediaType);
        }
        if (isSupported) {
            // Step two asks whether the input container may become the output container; WAV to
            // AIFC passes.
            List<MediaFileType> mftList = FILE_CONVERSION_MAP.get(inFileType);
            isSupported = (mftList != null) && mftList.contains(outFileType);
            if (isSupported) {
                // Step three asks whether the output container can hold the output encoding.
                // Continuing the example, AIFC has no G711ALAW, so PCM in WAV to G711ALAW in AIFC
                // gives false, while G711ULAW in AU to MPEG1L3 in MP3 passes all three steps. The
                // input encoding and input container are never checked against each other.
                metList = FORMATS_MAP.get(outFileType);
                isSupported = (metList != null) && metList.contains(outMediaType);
            }
        }

        // False also covers a null argument, because EnumMap.get(null) returns null and
        // List.contains(null) finds nothing in these lists.
        return isSupported;
    }

    /**
     * Tests if the specified media type is supported as the given file type. 
     * 
     * @param mediaType The media type.
     * @param fileType The file type.
     * @return True if the specified media type is supported as the given file type.
     */
    public static boolean isFileFormatSupported(MediaEncodingType mediaType,
            MediaFileType fileType) {        
        boolean isSupported = false;
        // Null or a type with no entry (PCM, TRCX, SKYREC) gives a null list and so false.
        // G711ALAW with AIFC also gives false, because AIFC's list has no A-law.
        List<MediaEncodingType> l = FORMATS_MAP.get(fileType);
        if (l != null) {
            isSupported = l.contains(mediaType);
        }
        return isSupported;
    }
}
