/*
 * Builds a playable audio event from a directory of TRC recordings and keeps it in step as
 * segments are added, removed or checked. Segments can come from a file chooser, from dropped
 * files, or from dropped recording lists; remote recordings in a list are fetched over SCP first.
 * Each change to the segment set ends the same way: a new list of RecordingDTOs, sorted by start
 * time, is stored in the model and then turned into the model's AudioEvent by createAudioEvent.
 * File work runs in SwingWorkers, whose published messages go to a dialog that done() closes or
 * finishes. Playback controls drive an AudioEventPlayer, whose events come back through
 * handleAudioPlayerEvent to update the model and restart looped playback.
 */
package com.dorlatro.client.context.event.player;

import com.dorlatro.client.app.framework.ApplicationFrame;
import com.dorlatro.client.app.framework.ContextController;
import com.dorlatro.client.db.RecordingDTO;
import com.dorlatro.client.db.RecordingDTOStartDateTimeComparator;
import com.dorlatro.client.gui.DirectoryFilter;
import com.dorlatro.client.gui.RecordingDTOList;
import com.dorlatro.client.gui.RecordingDTOListDataFlavour;
import com.dorlatro.client.gui.RecordingDTOListTransferable;
import com.dorlatro.client.gui.StatusProgressDialog;
import com.dorlatro.client.gui.TrcFileFilter;
import com.dorlatro.client.gui.WorkInProgressDialog;
import com.dorlatro.client.media.medpro.AudioEvent;
import com.dorlatro.client.media.medpro.AudioEventPlayer;
import com.dorlatro.client.media.medpro.AudioEventSegment;
import com.dorlatro.client.recorder.ssh.RecorderScpClient;
import com.dorlatro.client.resources.ImageSize;
import com.dorlatro.client.resources.ResourcesUtility;
import com.dorlatro.config.ApplicationProperties;
import com.dorlatro.db.DBCodec;
import com.dorlatro.file.TrcFileIntegrityVerifier;
import com.dorlatro.file.TrcFileIntegrityVerifierListener;
import com.dorlatro.file.TrcFileLister;
import com.dorlatro.file.TrcFileUtility;
import com.dorlatro.file.trc.TrcHeaderInfo;
import com.dorlatro.i18n.LanguageBundle;
import com.dorlatro.medpro.AudioPlayerEvent;
import com.dorlatro.medpro.AudioPlayerListener;
import com.dorlatro.medpro.MediaException;
import com.dorlatro.medpro.TrcPcmFileCache;
import com.dorlatro.util.FileUtility;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.TransferHandler;

/**
 * Serves as the event player context's controller and as the TransferHandler for its segment
 * table. Drags out of the table export the selected segments; drops into it add files or recording
 * lists. It also registers itself as the listener of its own AudioEventPlayer.
 */
public class EventPlayerContextController extends TransferHandler implements ContextController, AudioPlayerListener
{
    private static final long serialVersionUID = -773703326025698694L;

	/**
	 * Shared with the context. The model holds the event directory name, the segment list, the
	 * audio event, the play positions and the player state that every operation here reads and
	 * replaces.
	 */
	EventPlayerContextView view;
	EventPlayerContextModel model;
	
	private ApplicationProperties appProperties;
	
	/**
	 * Maps TRC file names to PCM files under the event directory's cache folder. It is null until
	 * loadEvent runs and is replaced on each load; the add, remove and createAudioEvent paths all
	 * dereference it.
	 */
	private TrcPcmFileCache pcmCache;

	/**
	 * Created in initContext. If creation fails it stays null and eventPlayerError holds the
	 * message key; each playback method then shows that key instead of touching the player.
	 */
	private AudioEventPlayer eventPlayer;
	private String eventPlayerError;
	/**
	 * Set by repeat and cleared by play and stop. While it is true, a STOP event from the player
	 * calls repeat again.
	 */
	private boolean loopPlay;
	/**
	 * Directory last browsed in the add-segments chooser, so the next chooser opens there. While
	 * it is null, the chooser starts at its default location.
	 */
	private File openDir;

	/**
	 * Looks up the localized text for errorKey, filling in params, and shows it over the view
	 * under the shared error title.
	 */
	private void showErrorDialog(String errorKey, String... params)
	{
		JOptionPane.showMessageDialog(view,
			LanguageBundle.getInstance().getText(errorKey, params),
			LanguageBundle.getInstance().getText("dlg.error.title"),
			JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Rebuilds the model's AudioEvent from segment metadata. The event is cleared first, so a null
	 * or empty list leaves the model with no event rather than a stale one. The event spans from
	 * the earliest segment start to the latest segment end. For example, segments at 1000 ms
	 * lasting 500 and at 1200 ms lasting 100 give 1000 to 1500. A segment without a duration
	 * (0 in its header) counts as 1 ms, which AudioEventSegment accepts.
	 */
	private void createAudioEvent(List<RecordingDTO> segmentsList) throws IOException
	{
		model.setAudioEvent(null);

        // After the clear above, this exit leaves the model with no audio event.
        if (null == segmentsList || segmentsList.size() <= 0) return;
        
        long startDateTime = 0;
        long endDateTime = 0;

        AudioEventSegment[] aes = new AudioEventSegment[segmentsList.size()];

        for (int idx = 0; idx < aes.length; idx++)
        {
        	RecordingDTO dto = segmentsList.get(idx);
        	long duration = Math.max(1L, dto.duration);

        	// Zero marks a bound as not yet set, so the first segment seeds both bounds. After
        	// that, each segment can only widen the span.
        	if (startDateTime == 0 || startDateTime > dto.startDateTime)
        	{
        		startDateTime = dto.startDateTime;
        	}
        	if (endDateTime == 0 || endDateTime < dto.startDateTime + duration)
        	{
        		endDateTime = dto.startDateTime + duration;
        	}

        	// A segment with a cached PCM file is played from that file. Otherwise the TRC file
        	// name itself is handed to the segment.
        	Path pcmFile = pcmCache.getPcmFile(dto.fileName);
        	String fileName = null == pcmFile ? dto.fileName : pcmFile.toString();

        	aes[idx] =
            	new AudioEventSegment(fileName, dto.startDateTime, duration);
        }

        // Segments keep the order of segmentsList, which every caller here sorts by start time
        // before the call.
        AudioEvent audioEvent = new AudioEvent(aes, startDateTime, endDateTime);

        model.setAudioEvent(audioEvent);
	}

	/**
	 * Opens or creates the event directory and loads every TRC file in it as a segment. A TRC file
	 * with an unreadable header is reported and left out; any other load failure clears the event
	 * directory name, which makes canImport refuse drops until a directory loads cleanly.
	 */
	private void loadEvent(File dir)
	{
		Path eventPath = dir.toPath();
		// The PCM cache lives in a "cache" subfolder of the event directory.
		Path cachePath = eventPath.resolve("cache");

		// The previous event is dropped before anything can fail, so a failed load shows nothing
		// from the old directory.
		model.setAudioEvent(null);
		model.setSegmentMetadata(null);

		// The name is set before the worker starts because every DTO built in the background
		// copies it into db and baseDir. It also lets canImport accept drops.
		model.setEventDirName(dir.getAbsolutePath());

		// A path that does not exist is created, so choosing a new directory starts an empty
		// event.
		if (!Files.exists(eventPath, LinkOption.NOFOLLOW_LINKS))
		{
			try
			{
				Files.createDirectories(eventPath);
			}
			catch (IOException e)
			{
				showErrorDialog("error.event.dir.create");
				model.setEventDirName(null);
				return;
			}
		}

		// A new cache per load, rooted at this event's cache folder. It is used by
		// createAudioEvent below and by any later add or remove.
		pcmCache = new TrcPcmFileCache(cachePath);

		// Shown while the worker runs; done() disposes it.
		final WorkInProgressDialog wipDialog = new WorkInProgressDialog();

		wipDialog.setLocationRelativeTo(view);

		SwingWorker<Object, String> contextWorker = new SwingWorker<Object, String>()
		{
			@Override
			protected Object doInBackground() throws Exception
			{
				TrcFileLister tfl = new TrcFileLister();

				try
				{
					// The lister writes the TRC files it finds to a list file, which is read back
					// below one file name per line. A listing failure clears the directory name,
					// which makes canImport refuse drops.
					tfl.list(eventPath, 1);
				}
				catch (IOException e)
				{
					publish(LanguageBundle.getInstance().getText("error.event.file.list"));
					model.setEventDirName(null);
					return null;
				}

				// An empty directory returns here, leaving the model with no segments and no
				// event, as cleared above.
				if (tfl.getFileCnt() <= 0) return null;

	    		BufferedReader br = null;

	        	try
				{
					// The list file cannot be opened: the same handling as a listing failure.
					br = new BufferedReader(new FileReader(tfl.getListFile()));
				}
				catch (FileNotFoundException e)
				{
					publish(LanguageBundle.getInstance().getText("error.event.file.list"));
					model.setEventDirName(null);
					return null;
				}

	            // Sized from the file count. Headers that cannot be read make the final list
	            // shorter.
	            List<RecordingDTO> segmentsList =new ArrayList<RecordingDTO>((int)tfl.getFileCnt());

	            String fileName = null;

				while (true)
				{
					try
					{
						fileName = br.readLine();
					}
					catch (IOException e)
					{
						continue;
					}
					// readLine returns null at the end of the list file, which ends the loop.
					if (null == fileName) break;

					TrcHeaderInfo fileHeaderInfo = null;

					try
					{
						// Only the header is read here. A header failure publishes a message and
						// skips the file, without stopping the rest.
						fileHeaderInfo =
							TrcFileUtility.getHeaderInfo(fileName);
					}
					catch(IOException e)
					{
						/*
						 * Report a corrupt TRC file.
						 */
						publish(LanguageBundle.getInstance().getText("error.event.segment.corrupt", fileName));
						continue;
					}

		        	RecordingDTO dto = new RecordingDTO();

		        	// Loaded segments get the directory as both db and baseDir and a dbId of -1.
		        	// The add paths mark copied segments the same way.
		        	dto.db = model.getEventDirName();
			        dto.dbId = -1;
			        dto.baseDir = model.getEventDirName();
		        	dto.fileName = fileName;
		        	dto.recorderId = fileHeaderInfo.getRecorderId();
		        	dto.channelNo = fileHeaderInfo.getChannelNumber();
		        	dto.fromNumber = fileHeaderInfo.getMapFromCli();
		        	dto.toNumber = fileHeaderInfo.getMapToCli();
		        	dto.fromExtension = fileHeaderInfo.getFromExtension();
		        	dto.toExtension = fileHeaderInfo.getToExtension();
		        	dto.startDateTime = fileHeaderInfo.getStartDateTimeMs();
		        	dto.duration = fileHeaderInfo.getDuration();
		        	dto.direction = fileHeaderInfo.getCallDirection();
		        	dto.dtmfDigits = fileHeaderInfo.getDtmfDigits();
		        	dto.agentName = fileHeaderInfo.getAgentName();
		        	dto.notes = DBCodec.decode(fileHeaderInfo.getNotes());
		        	dto.tagged = fileHeaderInfo.isTagged();
		        	dto.archived = fileHeaderInfo.isArchived();
		        	dto.damaged = fileHeaderInfo.isDamaged();
		        	dto.continued = fileHeaderInfo.isContinued();
		        	dto.timedout = fileHeaderInfo.isTimedout();
		        	dto.locked = fileHeaderInfo.isLocked();
		        	dto.emergency = fileHeaderInfo.isEmergency();
		        	dto.broadcast = fileHeaderInfo.isBroadcast();
		        	dto.multicast = fileHeaderInfo.isGroup();
		        	dto.fromCli = fileHeaderInfo.getRawFromCli();
		        	dto.toCli = fileHeaderInfo.getRawToCli();
		        	dto.startDateLocal = fileHeaderInfo.getStartDate();
		        	dto.startTimeLocal = fileHeaderInfo.getStartTime();
		        	dto.startDateUtc = fileHeaderInfo.getStartDateUTC();
		        	dto.startTimeUtc = fileHeaderInfo.getStartTimeUTC();
		        	dto.lables = fileHeaderInfo.getLabels();
		        	dto.audioEncoding = fileHeaderInfo.getAudioEncoding();

		        	segmentsList.add(dto);
				}

				try
				{
					br.close();
				}
				catch (IOException ex) { }

	            if (0 < segmentsList.size())
	            {
	            	// Sorted by start time so the table and the audio event's segment array follow
	            	// recording order.
	            	Collections.sort(segmentsList, new RecordingDTOStartDateTimeComparator());
	            }

	            // The model is set before createAudioEvent, which reads the list back from the
	            // model.
	            model.setSegmentMetadata(segmentsList);

	            try
	            {
	            	createAudioEvent(model.getSegmentMetadata());
	            }
	            catch (IOException ex)
	            {
	            	// Without a cache there is no usable event, so the directory name and segments
	            	// are cleared. This also makes canImport refuse drops.
	            	publish(LanguageBundle.getInstance().getText("error.event.cache"));
					model.setEventDirName(null);
					model.setSegmentMetadata(null);
	            }

				return null;
			}

			// Only the first message of each batch is shown; unreadable headers go on publishing,
			// so a later one may be left out.
			@Override
			protected void process(List<String> chunks)
			{
				/*
				 * Only the first of the published messages is shown.
				 */
				JOptionPane.showMessageDialog(view,
					chunks.get(0),
					LanguageBundle.getInstance().getText("dlg.error.title"),
					JOptionPane.ERROR_MESSAGE);
			}

			@Override
			protected void done()
			{
				// get() rethrows any exception from doInBackground as an ExecutionException. Its
				// cause's message is shown when there is one.
				try
				{
					get();
				}
				catch (ExecutionException e)
				{
					JOptionPane.showMessageDialog(view,
						e.getCause() == null ? e.getLocalizedMessage() :
							e.getCause().getLocalizedMessage(),
						LanguageBundle.getInstance().getText("dlg.error.title"),
						JOptionPane.ERROR_MESSAGE);

					e.printStackTrace();
				}
				catch (InterruptedException e) { /* IGNORE */ }

				// Runs whether the worker finished or failed, so the dialog never outlives the
				// load.
				wipDialog.dispose();
			}

		};

		// execute() runs doInBackground on a background thread. process and done run on the event
		// dispatch thread.
		contextWorker.execute();

		// The dialog is shown after the worker has started, and done() disposes it.
		wipDialog.setVisible(true);
	}

	/**
	 * Copies the chosen TRC files into the event directory under unique names, caches PCM for each
	 * copy, reads their headers into new DTOs and rebuilds the event from the old and new
	 * segments. Per-file failures skip that file and carry on. A cancel deletes what this run
	 * created and leaves the model unchanged.
	 */
	private void addSegments(final File[] segmentFiles)
	{
		// An empty selection does nothing and shows no dialog.
		if (segmentFiles.length <= 0) return;

		final File[] newSegments = segmentFiles;

		final StatusProgressDialog progressDialog =
			new StatusProgressDialog((JFrame)SwingUtilities.getAncestorOfClass(JFrame.class, view),
				true, ResourcesUtility.getAddIcon(ImageSize.X48));

		progressDialog.setTitle(LanguageBundle.getInstance().getText("dlg.event.segment.add.title"));

		progressDialog.setIconImage(ResourcesUtility.getAddIcon(ImageSize.X16).getImage());
		progressDialog.setLocationRelativeTo(
			(JFrame)SwingUtilities.getAncestorOfClass(JFrame.class, view));

		SwingWorker<Object, String> contextWorker = new SwingWorker<Object, String>()
		{
			// Paths this run created, deleted if the user cancels. Each copy is added only after
			// it succeeds, together with its PCM file when one was made.
			private List<Path> rollbackPaths = new ArrayList<Path>();

			@Override
			protected Object doInBackground() throws Exception
			{
				// Old entries are carried over by reference into a fresh list. The model's list is
				// replaced, not changed in place.
				List<RecordingDTO> oldSegmentMetadata = model.getSegmentMetadata();

				int newSize = null == oldSegmentMetadata ? newSegments.length :
					newSegments.length + oldSegmentMetadata.size();

				List<RecordingDTO> newSegmentMetadata =
					new ArrayList<RecordingDTO>(newSize);

				if (null != oldSegmentMetadata)
				{
					for (RecordingDTO dto : oldSegmentMetadata)
					{
						newSegmentMetadata.add(dto);
					}
				}

				for (File f : newSegments)
				{
					// Cancel is checked before each file. Files already done are deleted and the
					// method returns before the model is touched.
					if (progressDialog.isCancelled())
					{
		        		for (Path p : rollbackPaths)
		        		{
		        			try
		        			{
		        				Files.delete(p);
		        			}
		        			catch (IOException e)
		        			{
		        				/* Swallow any IO exception on rollback. */
		        				;
		        			}
		        		}

		        		publish(LanguageBundle.getInstance().getText("info.event.cancelled"));
		        		return null;
		        	}

					String uniqueFileName = null;
					String segmentFileName = null;

					try
					{
						 // The target name comes from the source file. If that throws, this file
						 // is skipped.
						 uniqueFileName = TrcFileUtility.getUniqueFileName(f.getAbsolutePath());

						 segmentFileName = uniqueFileName + "." +
					    	 "trc";
					}
					catch (IOException e)
					{
						/*
						 * Report a corrupt TRC file.
						 */
						publish(LanguageBundle.getInstance().getText("error.event.segment.skip", f.getAbsolutePath()));
						continue;
					}

		        	/*
		        	 * For the hypothetical case where we are recopying a trc
		        	 * file with a CALL-ID suffix that already exists from a
		        	 * previously copied file.
		        	 */
					publish(LanguageBundle.getInstance().getText("info.event.segment.add", f.getAbsolutePath()));

		        	// The target is the event directory plus the unique name with a .trc suffix.
		        	// If that target already exists, the file counts as added before and is
		        	// skipped rather than overwritten.
		        	Path toPath = Paths.get(model.getEventDirName(), segmentFileName);

		        	if (Files.exists(toPath, LinkOption.NOFOLLOW_LINKS))
		        	{
		        		publish(LanguageBundle.getInstance().getText("warn.event.segment.duplicate", f.getAbsolutePath()));
		        		continue;
		        	}

		        	Path fromPath = f.toPath();

		        	try
		        	{
		        		// REPLACE_EXISTING only matters if the target appears between the
		        		// existence check above and this copy.
		        		Files.copy(fromPath, toPath, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
		        		// This clears the DOS read-only flag copied by COPY_ATTRIBUTES, so the
		        		// segment can later be removed. Only file stores with the dos view have it.
		        		FileUtility.clearDosReadOnly(toPath);
		        	}
		        	catch (IOException e)
		        	{
		        		// A failed copy publishes the error, removes any partial target so a later
		        		// attempt is not seen as a duplicate, and moves on to the next file.
		        		publish(LanguageBundle.getInstance().getText("error.event.segment.copy", e.getLocalizedMessage()));

		        		/*
		        		 * We SKIP processing this but carry on.
		        		 */

		        		if (Files.exists(toPath, LinkOption.NOFOLLOW_LINKS))
		        		{
			        		try
							{
								Files.delete(toPath);
							}
							catch (IOException ex)
							{
			        			/* Swallow any IO exception on rollback. */
			        			;
							}
		        		}

		        		continue;
		        	}

		        	/*
		        	 * Valid copy, create the PCM file cache entry for play
		        	 * back support.
		        	 */
		        	Path pcmPath = pcmCache.getPcmFile(toPath.toString());

		        	// A missing PCM file only produces a message. The segment is still added, and
		        	// createAudioEvent later falls back to the TRC file name for it.
		        	if (null == pcmPath)
		        	{
		        		publish(LanguageBundle.getInstance().getText("error.event.segment.media", f.getAbsolutePath()));
		        		/*
		        		 * For the purpose of this method, we will still regard
		        		 * this as a successful copy.
		        		 */
		        	}

		        	// Recorded before the header is read, so a copy skipped for a bad header below
		        	// is still deleted on cancel, although it never enters the metadata.
		        	rollbackPaths.add(toPath);
		        	if (null != pcmPath) rollbackPaths.add(pcmPath);

		        	TrcHeaderInfo fileHeaderInfo = null;

		        	try
		        	{
		        		// The header is read from the source file, not from the copy.
		        		fileHeaderInfo =
		        			TrcFileUtility.getHeaderInfo(f.getAbsolutePath());
		        	}
		        	catch(IOException e)
					{
		        		/*
		        		 * DO NOT FAIL, JUST SKIP
		        		 */
		        		publish(LanguageBundle.getInstance().getText("warn.event.segment.skip", f.getAbsolutePath()));
		        		continue;
					}

		        	RecordingDTO dto = new RecordingDTO();

		        	dto.db = model.getEventDirName();
			        dto.dbId = -1;
			        dto.baseDir = model.getEventDirName();
		        	// fileName points at the copy in the event directory. removeSegments deletes
		        	// that path, and createAudioEvent looks it up in the PCM cache.
		        	dto.fileName = toPath.toString();
		        	dto.recorderId = fileHeaderInfo.getRecorderId();
		        	dto.channelNo = fileHeaderInfo.getChannelNumber();
		        	dto.fromNumber = fileHeaderInfo.getMapFromCli();
		        	dto.toNumber = fileHeaderInfo.getMapToCli();
		        	dto.fromExtension = fileHeaderInfo.getFromExtension();
		        	dto.toExtension = fileHeaderInfo.getToExtension();
		        	dto.startDateTime = fileHeaderInfo.getStartDateTimeMs();
		        	dto.duration = fileHeaderInfo.getDuration();
		        	dto.direction = fileHeaderInfo.getCallDirection();
		        	dto.dtmfDigits = fileHeaderInfo.getDtmfDigits();
		        	dto.agentName = fileHeaderInfo.getAgentName();
		        	dto.notes = DBCodec.decode(fileHeaderInfo.getNotes());
		        	dto.tagged = fileHeaderInfo.isTagged();
		        	dto.archived = fileHeaderInfo.isArchived();
		        	dto.damaged = fileHeaderInfo.isDamaged();
		        	dto.continued = fileHeaderInfo.isContinued();
		        	dto.timedout = fileHeaderInfo.isTimedout();
		        	dto.locked = fileHeaderInfo.isLocked();
		        	dto.emergency = fileHeaderInfo.isEmergency();
		        	dto.broadcast = fileHeaderInfo.isBroadcast();
		        	dto.multicast = fileHeaderInfo.isGroup();
		        	dto.fromCli = fileHeaderInfo.getRawFromCli();
		        	dto.toCli = fileHeaderInfo.getRawToCli();
		        	dto.startDateLocal = fileHeaderInfo.getStartDate();
		        	dto.startTimeLocal = fileHeaderInfo.getStartTime();
		        	dto.startDateUtc = fileHeaderInfo.getStartDateUTC();
		        	dto.startTimeUtc = fileHeaderInfo.getStartTimeUTC();
		        	dto.lables = fileHeaderInfo.getLabels();
		        	dto.audioEncoding = fileHeaderInfo.getAudioEncoding();

		        	newSegmentMetadata.add(dto);
				}

	            if (0 < newSegmentMetadata.size())
	            {
	            	// Old and new segments are merged by start time. For example, old 10:00 and
	            	// 10:05 plus new 10:02 give 10:00, 10:02, 10:05.
	            	Collections.sort(newSegmentMetadata, new RecordingDTOStartDateTimeComparator());
	            }

	            model.setSegmentMetadata(newSegmentMetadata);

	            // The event is rebuilt from the whole merged list, not just the new part.
	            try
	            {
	            	createAudioEvent(model.getSegmentMetadata());
	            }
	            catch (IOException ex)
	            {
	            	/*
	            	 * If we cannot rebuild the audio event, things are very bad.
	            	 */
	            	publish(LanguageBundle.getInstance().getText("error.event.cache"));
					// A cache failure leaves no event and no directory, so canImport refuses
					// further drops until an event is opened again.
					model.setEventDirName(null);
					model.setSegmentMetadata(null);
	            }

	            // Published after either branch above, so the dialog ends with the done message
	            // even when a cache error came before it.
	            publish(LanguageBundle.getInstance().getText("info.event.done"));

	            return null;
			}

			@Override
			protected void process(List<String> chunks)
			{
				// Messages arrive in batches. Each one is passed to the dialog in the order it was
				// published.
				for (String s : chunks)
				{
					progressDialog.showProgress(s);
				}
			}

			@Override
			protected void done()
			{
				try { get(); }
				catch (ExecutionException e)
				{
					JOptionPane.showMessageDialog(view,
						e.getCause() == null ? e.getLocalizedMessage() :
							e.getCause().getLocalizedMessage(),
						LanguageBundle.getInstance().getText("dlg.error.title"),
						JOptionPane.ERROR_MESSAGE);

					e.printStackTrace();
				}
				catch (InterruptedException e) { /* IGNORE */ }

				// Reached after success, failure or cancel alike, so the dialog is finished on
				// every path that returns.
				progressDialog.doneProcessing();
			}
		};

		contextWorker.execute();

		progressDialog.setVisible(true);
	}

	/**
	 * Adds recordings from a dropped DTO list. Remote ones are fetched over SCP to a temporary
	 * file first; every recording is then copied into the event directory as in the File[]
	 * overload. The dropped DTOs themselves are repointed at their copies and reused, so their
	 * metadata is kept rather than read again from headers.
	 */
	private void addSegments(final List<RecordingDTO> segmentsList)
	{
		if (segmentsList.size() <= 0) return;

		final List<RecordingDTO>  newSegments = segmentsList;

		final StatusProgressDialog progressDialog =
			new StatusProgressDialog((JFrame)SwingUtilities.getAncestorOfClass(JFrame.class, view),
				true, ResourcesUtility.getAddIcon(ImageSize.X48));

		progressDialog.setTitle(LanguageBundle.getInstance().getText("dlg.event.segment.add.title"));

		progressDialog.setIconImage(ResourcesUtility.getAddIcon(ImageSize.X16).getImage());
		progressDialog.setLocationRelativeTo(
			(JFrame)SwingUtilities.getAncestorOfClass(JFrame.class, view));

		SwingWorker<Object, String> contextWorker = new SwingWorker<Object, String>()
		{
			private List<Path> rollbackPaths = new ArrayList<Path>();

			@Override
			protected Object doInBackground() throws Exception
			{
				List<RecordingDTO> oldSegmentMetadata = model.getSegmentMetadata();

				int newSize = null == oldSegmentMetadata ? newSegments.size() :
					newSegments.size() + oldSegmentMetadata.size();

				List<RecordingDTO> newSegmentMetadata =
					new ArrayList<RecordingDTO>(newSize);

				if (null != oldSegmentMetadata)
				{
					for (RecordingDTO dto : oldSegmentMetadata)
					{
						newSegmentMetadata.add(dto);
					}
				}

				// A single SCP connection is kept across the loop and replaced only when the host
				// or port changes. It is closed on cancel, on a temp-file failure and after the
				// loop.
				RecorderScpClient scpClient = null;

				for (RecordingDTO dto : newSegments)
				{
					if (progressDialog.isCancelled())
					{
		        		for (Path p : rollbackPaths)
		        		{
		        			try
		        			{
		        				Files.delete(p);
		        			}
		        			catch (IOException e)
		        			{
		        				/* Swallow any IO exception on rollback. */
		        				;
		        			}
		        		}

		        		if (null != scpClient) scpClient.close();
		        		publish(LanguageBundle.getInstance().getText("info.event.cancelled"));
		        		return null;
		        	}

					publish(LanguageBundle.getInstance().getText("info.event.segment.add", dto.fileName));

					Path fromPath = null;

					if (true == dto.isRemoteFile())
					{
						URI uri = null;
						File tmpFile = null;

						try
						{
							// For a remote recording, fileName holds a URI whose host, port and
							// path drive the SCP fetch. A malformed URI skips just this recording.
							uri = new URI(dto.fileName);
						}
						catch (URISyntaxException e)
						{
							publish(LanguageBundle.getInstance().getText("error.event.segment.skip", dto.fileName));
							continue;
						}

						try
						{
							// The temporary file is only the copy source and is deleted when the
							// JVM exits. The kept segment is the copy in the event directory.
							tmpFile = File.createTempFile("scp", ".trc");
							tmpFile.deleteOnExit();
						}
						catch (IOException e)
						{
							// Unlike the per-file failures, a temp-file failure ends the whole
							// run. Everything copied so far is rolled back, the connection is
							// closed, and the model is left as it was.
							publish(LanguageBundle.getInstance().getText("error.system.cannot.create.tmp.files", e.getLocalizedMessage()));

			        		for (Path p : rollbackPaths)
			        		{
			        			try
			        			{
			        				Files.delete(p);
			        			}
			        			catch (IOException ex)
			        			{
			        				/* Swallow any IO exception on rollback. */
			        				;
			        			}
			        		}

			        		if (null != scpClient) scpClient.close();
			        		return null;
						}

						/* reuse scp client, where possible */
						if (null != scpClient &&
							false == scpClient.isConnectionTo(uri.getHost(), uri.getPort()))
						{
							// A connection to a different host or port is closed so that a new one
							// is opened below.
							scpClient.close();
							scpClient = null;
						}
						// After a failed open, scpClient stays set. The next remote segment on the
						// same host reuses it, and its get() opens the connection again.
						if (null == scpClient)
						{
							// Port comes from the URI as is; getPort() gives -1 when the URI names
							// none.
							scpClient = new RecorderScpClient(uri.getHost(), uri.getPort());

							try
							{
								scpClient.open();
							}
							catch (IOException e)
							{
			            		publish(LanguageBundle.getInstance().getText("error.event.segment.copy", e.getLocalizedMessage()));

			            		/*
			            		 * We SKIP processing this but carry on.
			            		 */
			            		continue;
							}
						}

						try
						{
							// Fetches the remote path into the temporary file. A failure skips
							// this recording.
							scpClient.get(uri.getPath(), tmpFile.getAbsolutePath());
						}
						catch (IOException e)
						{
		            		publish(LanguageBundle.getInstance().getText("error.event.segment.copy", e.getLocalizedMessage()));

		            		/*
		            		 * We SKIP processing this but carry on.
		            		 */
		            		continue;
						}

						// From here on, a remote recording is handled exactly like a local file,
						// with the temporary file as its source.
						fromPath = Paths.get(tmpFile.getAbsolutePath());
					}
					else
					{
						// A local recording's fileName is used directly as the source path.
						fromPath = Paths.get(dto.fileName);
					}

					String uniqueFileName = null;
					String segmentFileName = null;

					try
					{
						// The unique name is derived from the fetched or local source file, not
						// from the URI.
						uniqueFileName =
							TrcFileUtility.getUniqueFileName(fromPath.toString());

						segmentFileName = uniqueFileName + "." +
					    	"trc";
					}
					catch (IOException e)
					{
						/*
						 * Report a corrupt TRC file.
						 */
	            		publish(LanguageBundle.getInstance().getText("error.event.segment.skip", dto.fileName));

	            		/*
	            		 * We SKIP processing this but carry on.
	            		 */
	            		continue;
					}

		        	// Same duplicate rule as for chosen files: an existing target skips the
		        	// recording.
		        	Path toPath = Paths.get(model.getEventDirName(), segmentFileName);

		        	if (Files.exists(toPath, LinkOption.NOFOLLOW_LINKS))
		        	{
		        		publish(LanguageBundle.getInstance().getText("warn.event.segment.duplicate", dto.fileName));
		        		continue;
		        	}

		        	try
		        	{
		        		// After the copy, the DOS read-only flag is cleared, as in the File[]
		        		// overload.
		        		Files.copy(fromPath, toPath, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
		        		FileUtility.clearDosReadOnly(toPath);
		        	}
		        	catch (IOException e)
		        	{
		        		publish(LanguageBundle.getInstance().getText("error.event.segment.copy", e.getLocalizedMessage()));

		        		/*
		        		 * We SKIP processing this but carry on.
		        		 */

		        		if (Files.exists(toPath, LinkOption.NOFOLLOW_LINKS))
		        		{
			        		try
							{
								Files.delete(toPath);
							}
							catch (IOException ex)
							{
			        			/* Swallow any IO exception on rollback. */
			        			;
							}
		        		}

		        		continue;
		        	}

		        	/*
		        	 * Valid copy, create the PCM file cache entry for play
		        	 * back support.
		        	 */
		            System.out.println("add segments");
		        	if(pcmCache == null) System.out.println("PCM CACHE is null");
		        	
		        	// The PCM cache set up by loadEvent produces the playable PCM file for the
		        	// copy.
		        	Path pcmPath = pcmCache.getPcmFile(toPath.toString());

		        	if (null == pcmPath)
		        	{
		        		publish(LanguageBundle.getInstance().getText("error.event.segment.media", dto.fileName));
		        		/*
		        		 * For the purpose of this method, we will still regard
		        		 * this as a successful copy.
		        		 */
		        	}

		        	// Both the copy and its PCM file are recorded for rollback. A recording that
		        	// reaches here is always added to the metadata.
		        	rollbackPaths.add(toPath);
		        	if (null != pcmPath) rollbackPaths.add(pcmPath);

		        	/*
		        	 * DTO already set up at search but some fields may change
		        	 * and also, may be file based, so copy to event as DB.
		        	 */
	        		dto.db = model.getEventDirName();
		        	// The -1 dbId and the event-directory db and baseDir mark the DTO as belonging
		        	// to this event, the same values loadEvent sets.
		        	dto.dbId = -1;
		        	dto.baseDir = model.getEventDirName();
		        	dto.fileName = toPath.toString();

		        	newSegmentMetadata.add(dto);
				}
				// Closed only after every recording is processed, so the recordings in one drop
				// share one connection as long as the host and port stay the same.
				if (null != scpClient) scpClient.close();

	            if (0 < newSegmentMetadata.size())
	            {
	            	Collections.sort(newSegmentMetadata, new RecordingDTOStartDateTimeComparator());
	            }

	            model.setSegmentMetadata(newSegmentMetadata);

	            try
	            {
	            	// Rebuilt from the merged list. On failure the event is cleared as in the
	            	// other add path.
	            	createAudioEvent(model.getSegmentMetadata());
	            }
	            catch (IOException ex)
	            {
	            	/*
	            	 * If we cannot rebuild the audio event, things are very bad.
	            	 */
	            	publish(LanguageBundle.getInstance().getText("error.event.cache"));
					model.setEventDirName(null);
					model.setSegmentMetadata(null);
	            }

	            publish(LanguageBundle.getInstance().getText("info.event.done"));

	            return null;
			}

			@Override
			protected void process(List<String> chunks)
			{
				for (String s : chunks)
				{
					progressDialog.showProgress(s);
				}
			}

			@Override
			protected void done()
			{
				try { get(); }
				catch (ExecutionException e)
				{
					JOptionPane.showMessageDialog(view,
						e.getCause() == null ? e.getLocalizedMessage() :
							e.getCause().getLocalizedMessage(),
						LanguageBundle.getInstance().getText("dlg.error.title"),
						JOptionPane.ERROR_MESSAGE);

					e.printStackTrace();
				}
				catch (InterruptedException e) { /* IGNORE */ }

				progressDialog.doneProcessing();
			}
		};

		contextWorker.execute();

		progressDialog.setVisible(true);
	}

	/**
	 * Only stores its collaborators and resets state. The player is created in initContext and the
	 * PCM cache in loadEvent.
	 */
	public EventPlayerContextController(EventPlayerContextView view,
		EventPlayerContextModel model, ApplicationProperties appProperties)
	{
		this.view = view;
		this.model = model;

		this.appProperties = appProperties;

		pcmCache = null;

		eventPlayer = null;
		eventPlayerError = null;

		loopPlay = false;

		openDir = null;
	}

	@Override
	public boolean preInitContext()
	{
		return true;
	}

	@Override
	public boolean initContext()
	{
		// A MediaException leaves the player null, keeps its message key and returns false. Every
		// playback control and canImport then checks that key.
		try
		{
			eventPlayer = new AudioEventPlayer();
			eventPlayer.addListener(this);
		}
		catch (MediaException e)
		{
			eventPlayer = null;
			eventPlayerError = e.getMessageKey();
			return false;
		}

		return true;
	}

	@Override
	public void postInitContext(String[] cmdLineArgs) { }

	@Override
	public boolean aboutContext()
	{
		// A single OK button, so the dialog's result is not used.
		Object[] options = { LanguageBundle.getInstance().getText("btn.ok") };

		ImageIcon icon = ResourcesUtility.getEventPlayerIcon(ImageSize.X48);

		String msg = LanguageBundle.getInstance().getText("event.player.app.frame.title") + " " +
			appProperties.getProperty("version") + "\n" +
			LanguageBundle.getInstance().getText("copyright");

		JOptionPane.showOptionDialog(
			ApplicationFrame.getInstance(),
			msg,
			LanguageBundle.getInstance().getText("dlg.about.title"),
			JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE,
			icon, options, options[0]);

		return true;
	}

	@Override
	public void finiContext()
	{
		// Skipped when there is no player, so a failed initContext does not raise an error dialog
		// on shutdown.
		if (null != eventPlayer)
		{
			stop();
		}
	}

	/**
	 * Lets the user pick an event directory and loads it. Playback is stopped first because
	 * loadEvent replaces the audio event the player may be using.
	 */
	public void openEvent()
	{
		/* Stop current play if needed */
		stop();

		JFileChooser fc = new JFileChooser();

		fc.setDialogTitle(LanguageBundle.getInstance().getText("dlg.event.dir.title"));

		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fc.setAcceptAllFileFilterUsed(false);
		DirectoryFilter f = new DirectoryFilter();
		fc.setFileFilter(f);

		// Browsing starts at the current event directory. With no event loaded, null lets the
		// chooser use its default.
		fc.setCurrentDirectory(null == model.getEventDirName() ? null :
			new File(model.getEventDirName()));

		int selection = fc.showDialog(view, LanguageBundle.getInstance().getText("btn.select"));

		if (selection != JFileChooser.APPROVE_OPTION) return;

		File chosenDir = fc.getSelectedFile();

		// Any directory may be chosen, including an empty one.
		loadEvent(chosenDir);
	}

	/**
	 * Lets the user pick several TRC files and hands them to addSegments(File[]). Cancelling the
	 * chooser changes nothing.
	 */
	public void addSegments()
	{
		/* Stop current play if needed */
		stop();

		JFileChooser fc = new JFileChooser();

		fc.setDialogTitle(LanguageBundle.getInstance().getText("dlg.audio.file.title"));

		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setMultiSelectionEnabled(true);
		fc.setAcceptAllFileFilterUsed(false);
		TrcFileFilter f = new TrcFileFilter();
		fc.setFileFilter(f);

		fc.setCurrentDirectory(openDir);

		int selection = fc.showDialog(view, LanguageBundle.getInstance().getText("btn.select"));

		if (selection != JFileChooser.APPROVE_OPTION) return;

		// Remembered only when the user confirms, so a cancelled chooser does not move the next
		// start directory.
		openDir = fc.getCurrentDirectory();

		addSegments(fc.getSelectedFiles());
	}

	/**
	 * Asks for confirmation, then, in a worker, deletes the TRC files of the selected segments
	 * together with their PCM cache files, and rebuilds the event from what remains.
	 */
	public void removeSegments()
	{
		/* Stop current play if needed */
		stop();

		final List<RecordingDTO> selectedSegments = view.getSelectedSegments();

		// A null or empty selection shows an error and leaves everything unchanged.
		if (null == selectedSegments || selectedSegments.size() <= 0)
		{
			showErrorDialog("error.event.select.records");
			return;
		}

		int option = JOptionPane.showConfirmDialog(((JFrame)SwingUtilities.getAncestorOfClass(JFrame.class, view)),
			LanguageBundle.getInstance().getText("confirm.event.delete.selected"),
			LanguageBundle.getInstance().getText("dlg.confirm.title"),
			JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

		if (option != JOptionPane.YES_OPTION) return;

		final StatusProgressDialog progressDialog =
			new StatusProgressDialog((JFrame)SwingUtilities.getAncestorOfClass(JFrame.class, view),
				true, ResourcesUtility.getRemoveIcon(ImageSize.X48));

		progressDialog.setTitle(LanguageBundle.getInstance().getText("dlg.event.segment.remove.title"));

		progressDialog.setIconImage(ResourcesUtility.getRemoveIcon(ImageSize.X16).getImage());
		progressDialog.setLocationRelativeTo(
			(JFrame)SwingUtilities.getAncestorOfClass(JFrame.class, view));

		SwingWorker<Object, String> contextWorker = new SwingWorker<Object, String>()
		{
			@Override
			protected Object doInBackground() throws Exception
			{
				List<RecordingDTO> oldSegmentMetadata = model.getSegmentMetadata();
				List<RecordingDTO> newSegmentMetadata = new ArrayList<RecordingDTO>();

				Path deletePath;

				for (RecordingDTO dto : oldSegmentMetadata)
				{
					// After a cancel, the segments not yet visited are kept like unselected ones.
		        	if (progressDialog.isCancelled() || !selectedSegments.contains(dto))
		        	{
		        		// Kept entries keep their relative order and are sorted again below.
		        		newSegmentMetadata.add(dto);
		        		continue;
		        	}

		        	/* Now handle selected for delete */
		        	publish(LanguageBundle.getInstance().getText("info.event.segment.remove", dto.fileName));

		        	// The PCM file is deleted first and its failure is ignored. Only a failed TRC
		        	// delete keeps the segment.
		        	deletePath = pcmCache.getPcmFile(dto.fileName);

		        	if (null != deletePath)
		        	{
		        		try
		        		{
		        			Files.delete(deletePath);
		        		}
		        		catch (IOException e)
		        		{
		        			/* Swallow any IO exception. */
		        			;
		        		}
		        	}

					deletePath = Paths.get(dto.fileName);

		        	try
		        	{
		        		// The TRC copy in the event directory is deleted. When this fails, the
		        		// segment stays in the list, although its PCM file may already be gone.
		        		Files.delete(deletePath);
		        	}
		        	catch (IOException e)
		        	{
		        		publish(LanguageBundle.getInstance().getText("error.event.segment.delete", dto.fileName));

		        		/*
		        		 * Treated as keep-on existing file, for instance a
		        		 * case of file system not being writeable.
		        		 */
		        		newSegmentMetadata.add(dto);
		        		continue;
		        	}
				}

				if (0 < newSegmentMetadata.size())
	            {
	            	Collections.sort(newSegmentMetadata, new RecordingDTOStartDateTimeComparator());
	            }

				// The following createAudioEvent has no catch here. An IOException reaches done()
				// as an ExecutionException and is shown there, after the model already holds the
				// new list.
				model.setSegmentMetadata(newSegmentMetadata);

	            /* If we can't rebuild, things are very bad. */
                createAudioEvent(model.getSegmentMetadata());

	            // The closing message depends on whether a cancel happened during the loop.
	            if (progressDialog.isCancelled())
	            {
	            	publish(LanguageBundle.getInstance().getText("info.event.cancelled"));
	            }
	            else
	            {
	            	publish(LanguageBundle.getInstance().getText("info.event.done"));
	            }

				return null;
			}

			@Override
			protected void process(List<String> chunks)
			{
				for (String s : chunks)
				{
					progressDialog.showProgress(s);
				}
			}

			@Override
			protected void done()
			{
				try { get(); }
				catch (ExecutionException e)
				{
					JOptionPane.showMessageDialog(view,
						e.getCause() == null ? e.getLocalizedMessage() :
							e.getCause().getLocalizedMessage(),
						LanguageBundle.getInstance().getText("dlg.error.title"),
						JOptionPane.ERROR_MESSAGE);

					e.printStackTrace();
				}
				catch (InterruptedException e) { /* IGNORE */ }

				progressDialog.doneProcessing();
			}
		};

		contextWorker.execute();

		progressDialog.setVisible(true);
	}

	/**
	 * Stops playback, then opens the save dialog with the current audio event, which is null when
	 * no segments are loaded.
	 */
	public void saveEventAs()
	{
		/* Stop current play if needed */
		stop();

		AudioEventSaveAsDialog dlg = new AudioEventSaveAsDialog(
			(JFrame)SwingUtilities.getAncestorOfClass(JFrame.class, view),
			model.getAudioEvent());

		dlg.setVisible(true);
	}

	/**
	 * Stops playback and asks for confirmation about attachment size. Only a yes opens the email
	 * dialog with the current audio event.
	 */
	public void emailEventAs()
	{
		// Stop current play if needed
		stop();

		int option = JOptionPane.showConfirmDialog(((JFrame)SwingUtilities.getAncestorOfClass(JFrame.class, view)),
			LanguageBundle.getInstance().getText("confirm.email.attachment.size"),
			LanguageBundle.getInstance().getText("dlg.confirm.title"),
			JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

		if (option != JOptionPane.YES_OPTION)
		{
			return;
		}

		AudioEventEmailAsDialog dlg = new AudioEventEmailAsDialog(
				(JFrame)SwingUtilities.getAncestorOfClass(JFrame.class, view),
				model.getAudioEvent()
		);

		dlg.setVisible(true);
	}

	/**
	 * Verifies each segment in list order and reports progress and errors through the dialog. It
	 * only reads files and never changes the model.
	 */
	public void checkEvent()
	{
		/* Stop current play if needed */
		stop();

		final StatusProgressDialog progressDialog =
			new StatusProgressDialog((JFrame)SwingUtilities.getAncestorOfClass(JFrame.class, view),
				true, ResourcesUtility.getCheckIcon(ImageSize.X48));

		progressDialog.setTitle(LanguageBundle.getInstance().getText("dlg.check.title"));

		progressDialog.setIconImage(ResourcesUtility.getCheckIcon(ImageSize.X16).getImage());
		progressDialog.setLocationRelativeTo(
			(JFrame)SwingUtilities.getAncestorOfClass(JFrame.class, view));

		SwingWorker<Object, String> contextWorker = new SwingWorker<Object, String>()
		{
			// Passes verifier callbacks to publish. Message keys are turned into localized text,
			// while dump text is published as is.
			class VerifierListener implements TrcFileIntegrityVerifierListener
			{
				public void handleIntegrityProgress(String msgKey)
				{
					publish(LanguageBundle.getInstance().getText(msgKey));
				}

				/*
				 * These next 2 methods assume the progress messages are
				 * printed along with the integrity error OK. Hence
				 * publishing so done here.
				 */
		    	public void handleIntegrityError(String msgKey)
		    	{
					publish(LanguageBundle.getInstance().getText(msgKey));
		    	}

		    	public void handleIntegrityError(String msgKey, String msgInfo)
		    	{
					publish(LanguageBundle.getInstance().getText(msgKey, msgInfo));
		    	}

		    	public void handleIntegrityDump(String dump)
		    	{
					publish(dump);
		    	}
			}

			@Override
			protected Object doInBackground() throws Exception
			{
				List<RecordingDTO> currentSegments = model.getSegmentMetadata();

				for (RecordingDTO dto : currentSegments)
				{
	            	// Cancel is checked before each file. The cancelled message is published once
	            	// and the loop ends.
	            	if (progressDialog.isCancelled())
	            	{
	            		publish(LanguageBundle.getInstance().getText("info.event.cancelled"));
						break;
	            	}

	            	publish(LanguageBundle.getInstance().getText("info.media.checking", dto.fileName));

	            	/*
	            	 * Only V3 TRC files can have their integrity verified.
	            	 */
	                if (!TrcFileUtility.isV3TrcFile(dto.fileName))
	                {
	            		// A file that is not V3 gets an informational line and is not treated as a
	            		// failure.
	            		publish(LanguageBundle.getInstance().getText("info.media.check.no.integrity", dto.fileName));
	            		continue;
	                }

	                TrcFileIntegrityVerifier verifier=
	                	new TrcFileIntegrityVerifier(dto.fileName, new VerifierListener());

	                // Header, pages and packets are checked in that order. Each stage runs only if
	                // the one before passed and no cancel has arrived.
	                boolean isOk = verifier.checkHeader();

	                // A cancel between stages stops the current file's checks with isOk still
	                // true; "done" is then not printed for it.
	                if (isOk && !progressDialog.isCancelled())
	                {
	                	// For example, a bad header skips both the pages and packets checks and
	                	// goes straight to the failure line below.
	                	isOk = verifier.checkPages();
	                }

	                if (isOk && !progressDialog.isCancelled())
	                {
	                	isOk = verifier.checkPackets();
	                }

	                if (!isOk)
	                {
	                	// A single generic failure line follows whatever the verifier reported
	                	// through the listener.
	                	publish(LanguageBundle.getInstance().getText("error.media.check.failed"));
	                	continue;
	                }

					if (!progressDialog.isCancelled()) publish(LanguageBundle.getInstance().getText("info.media.done"));
				}

				return null;
			}

			@Override
			protected void process(List<String> chunks)
			{
				for (String s : chunks)
				{
					progressDialog.showProgress(s);
				}
			}

			@Override
			protected void done()
			{
				try { get(); }
				catch (ExecutionException e)
				{
					JOptionPane.showMessageDialog(view,
						e.getCause() == null ? e.getLocalizedMessage() :
							e.getCause().getLocalizedMessage(),
						LanguageBundle.getInstance().getText("dlg.error.title"),
						JOptionPane.ERROR_MESSAGE);

					e.printStackTrace();
				}
				catch (InterruptedException e) { /* IGNORE */ }

				progressDialog.doneProcessing();
			}
		};

		contextWorker.execute();

		progressDialog.setVisible(true);
	}

	/**
	 * Does nothing without an audio event. When idle, it plays the event between the model's start
	 * and end positions; when paused, it resumes; while already playing, it does nothing. Clearing
	 * loopPlay means a press of play during a repeat run stops the looping at the next stop.
	 */
	public void play()
	{
		if (null != eventPlayerError)
		{
			showErrorDialog(eventPlayerError);
			return;
		}

		AudioEvent audioEvent = model.getAudioEvent();

		if (null == audioEvent) return;

		loopPlay = false;

	    try
	    {
	    	switch(model.getPlayerState())
    		{
	    	case IDLE :
	    		// The positions are applied only on a fresh start, so resuming continues from
	    		// where playback paused.
	    		eventPlayer.setPlayTimeStart(model.getStartPlayPosition());
	    		eventPlayer.setPlayTimeEnd(model.getEndPlayPosition());
	    		eventPlayer.play(audioEvent);
	    		break;
	    	case PAUSED :
	    		eventPlayer.resume();
    			break;
    		case PLAYING :
    			break;
	    	default:
	    		break;
    		}
		}
	    catch (MediaException e)
	    {
			// The exception's cause supplies the parameter of the message.
			showErrorDialog(e.getMessageKey(),
				e.getCause().getLocalizedMessage());
		}
	}

	/**
	 * Same as play but sets loopPlay. On each STOP event the model is already IDLE when this is
	 * called, so the idle branch restarts from the model's start position.
	 */
	public void repeat()
	{
		if (null != eventPlayerError)
		{
			showErrorDialog(eventPlayerError);
			return;
		}

		AudioEvent audioEvent = model.getAudioEvent();

		if (null == audioEvent) return;

		loopPlay = true;

	    try
	    {
	    	switch(model.getPlayerState())
    		{
	    	case IDLE :
	    		eventPlayer.setPlayTimeStart(model.getStartPlayPosition());
	    		eventPlayer.setPlayTimeEnd(model.getEndPlayPosition());
	    		eventPlayer.play(audioEvent);
	    		break;
	    	case PAUSED :
	    		eventPlayer.resume();
    			break;
    		case PLAYING :
    			break;
	    	default:
	    		break;
    		}
		}
	    catch (MediaException e)
	    {
			showErrorDialog(e.getMessageKey(),
				e.getCause().getLocalizedMessage());
		}
	}

	/**
	 * Toggles between pause and resume on the player. The model state is changed only by the
	 * player's events through handleAudioPlayerEvent.
	 */
	public void pause()
	{
		if (null != eventPlayerError)
		{
			showErrorDialog(eventPlayerError);
			return;
		}

		AudioEvent audioEvent = model.getAudioEvent();

		if (null == audioEvent) return;

		if (!eventPlayer.isPaused())
		{
			eventPlayer.pause();
		}
		else
		{
			eventPlayer.resume();
		}
	}

	/**
	 * Clears loopPlay before stopping, so the STOP event that follows does not restart playback.
	 * Does nothing without an audio event. Every editing, dialog and drop action here calls it
	 * first.
	 */
	public void stop()
	{
		if (null != eventPlayerError)
		{
			showErrorDialog(eventPlayerError);
			return;
		}

		AudioEvent audioEvent = model.getAudioEvent();

		if (null == audioEvent) return;

		loopPlay = false;

		eventPlayer.stop();
	}

	/*
	 * These handle audio player events & tidies up the model and view.
	 */
    public void handleAudioPlayerEvent(AudioPlayerEvent event)
    {
    	// Maps player events onto the model's player state, which play and repeat read to choose
    	// their branch.
    	switch(event)
		{
    	case PLAY :
    		model.setPlayerState(EventPlayerContextModel.PlayerState.PLAYING);
    		break;
    	case PAUSE :
    		model.setPlayerState(EventPlayerContextModel.PlayerState.PAUSED);
    		break;
    	case STOP :
    		model.setPlayerState(EventPlayerContextModel.PlayerState.IDLE);
    		// State is set to IDLE before repeat runs, so the repeat call takes its fresh-start
    		// branch. loopPlay is still true only if a repeat run ended without stop().
    		if (loopPlay) repeat();
    		break;
    	default :
    		break;
		}
    }

    public void handleAudioPlayerPlayPosition(long ms)
    {
    	// Forwarded unchanged, in milliseconds, for the model to show.
    	model.setPlayPosition(ms);
    }

    /*
     * Dragging the selected segments out of the JTable;
     * createTransferable() builds the transferred representation.
     */
   	@Override
   	public int getSourceActions(JComponent c)
   	{
   		/* Only allow copy */
   		return COPY;
   	}

   	/**
   	 * Only the segment table can be a drag source. A null selection cancels the drag.
   	 */
   	@Override
   	protected Transferable createTransferable(JComponent c)
   	{
   		if (!(c instanceof JTable))
   		{
   			return null;
   		}

   		List<RecordingDTO> dtoList = view.getSelectedSegments();

   		if(null == dtoList) return null;

   		RecordingDTOListTransferable t =
   			new RecordingDTOListTransferable();
   		// The selected DTOs are exported as a RecordingDTOListTransferable, the same flavour that
   		// canImport and importData accept.
   		t.add(dtoList);

   		/* Identifies this event player as export source */
   		t.setSource("");

   		// The recording icon is shown while dragging.
   		setDragImage(ResourcesUtility.getRecordingIcon(ImageSize.X48).getImage());

   		return t;
   	}

	/**
	 * Copy is the only allowed action, so nothing is removed after an export.
	 */
	@Override
	protected void exportDone(JComponent c, Transferable t, int action) { }

	/**
	 * Refuses drops when the player could not be created or no event directory is loaded; adding
	 * needs that directory and the PCM cache set up by loadEvent. Otherwise it accepts a file list
	 * or a recording DTO list.
	 */
	@Override
	public boolean canImport(TransferHandler.TransferSupport ts)
	{
		if (null != eventPlayerError)
		{
			return false;
		}

		if (null == model.getEventDirName())
		{
			return false;
		}

		if (ts.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
		{
			return true;
		}

		if (ts.isDataFlavorSupported(new RecordingDTOListDataFlavour()))
		{
      		return true;
		}

		return false;
	}

	@Override
	public boolean importData(TransferHandler.TransferSupport ts)
	{
		// Refuses with the same rules as canImport before stopping playback or reading the
		// transfer.
		if (!canImport(ts)) return false;

		/* Stop current play if needed */
		stop();

		Transferable t = ts.getTransferable();

		// When both flavours are offered, the file list wins.
		if (t.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
		{
			List<File> fileList = null;

			try
			{
				// javaFileListFlavor carries a java.util.List of File, so the cast matches the
				// flavour.
				fileList = (List<File>)t.getTransferData(DataFlavor.javaFileListFlavor);
			}
			catch (UnsupportedFlavorException e)
			{
				return false;
			}
			catch (IOException e)
			{
				return false;
			}

			List<File> segmentList = new ArrayList<File>();
			TrcFileFilter filter = new TrcFileFilter();
			File f;

			for (Iterator<File> i = fileList.iterator(); i.hasNext(); )
			{
				f = i.next();
				// Directories and files rejected by the TRC filter are left out without a message.
				if (!f.isDirectory() && filter.accept(f))
				{
					segmentList.add(f);
				}
			}

			// A drop with no TRC files left still reports success, although nothing is added.
			if (segmentList.size() <= 0) return true;

			// Handed to the File[] overload, which copies the files and rebuilds the event in its
			// own worker.
			File[] segmentFiles = segmentList.toArray(new File[segmentList.size()]);
			addSegments(segmentFiles);
		}
		else if (t.isDataFlavorSupported(new RecordingDTOListDataFlavour()))
		{
			RecordingDTOList rdl = null;

			try
			{
				rdl = (RecordingDTOList)
					t.getTransferData(
						new RecordingDTOListDataFlavour());
			}
			catch (UnsupportedFlavorException e)
			{
				return false;
			}
			catch (IOException e)
			{
				return false;
			}

			// Handed to the DTO-list overload, which fetches remote recordings and reuses the
			// dropped DTOs.
			addSegments(rdl.getDtoList());
		}

		return true;
	}
}
