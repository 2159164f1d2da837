package com.dorlatro.client.context.audio.player;

import com.dorlatro.client.app.framework.ApplicationFrame;
import com.dorlatro.client.app.framework.ContextController;
import com.dorlatro.client.db.RecordingDTO;
import com.dorlatro.client.gui.AudioFileFilter;
import com.dorlatro.client.gui.StatusProgressDialog;
import com.dorlatro.client.media.gui.AudioFileWaveForm;
import com.dorlatro.client.media.gui.AudioWaveFormListener;
import com.dorlatro.client.media.gui.AudioWaveFormSegment;
import com.dorlatro.client.resources.ImageSize;
import com.dorlatro.client.resources.ResourcesUtility;
import com.dorlatro.config.ApplicationProperties;
import com.dorlatro.db.DBCodec;
import com.dorlatro.file.TrcFileIntegrityVerifier;
import com.dorlatro.file.TrcFileIntegrityVerifierListener;
import com.dorlatro.file.TrcFileUtility;
import com.dorlatro.file.trc.TrcHeaderInfo;
import com.dorlatro.i18n.LanguageBundle;
import com.dorlatro.medpro.AudioPlayer;
import com.dorlatro.medpro.AudioPlayerEvent;
import com.dorlatro.medpro.AudioPlayerListener;
import com.dorlatro.medpro.MediaException;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.TransferHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller for the audio player. It opens one recording (from the chooser or a drop), plays a
 * range of it, saves, e-mails and checks it, and is the drop TransferHandler of the view. Built on
 * EventPlayerContextController: every action that changes or uses the file stops play first.
 */
public class AudioPlayerContextController extends TransferHandler implements ContextController, AudioPlayerListener
{
	private static final long serialVersionUID = 6187393418816264437L;

	private static Logger logger = LoggerFactory.getLogger(AudioPlayerContextController.class);

	AudioPlayerContextView view;
	AudioPlayerContextModel model;

	private ApplicationProperties appProperties;

	private AudioPlayer audioPlayer;
	private String audioPlayerError;
	private boolean loopPlay;
	private File openDir;

	private JFrame getFrame()
	{
		// This returns null while the view is not inside a JFrame.
		return (JFrame)SwingUtilities.getAncestorOfClass(JFrame.class, view);
	}

	private void showErrorDialog(String errorKey, String... params)
	{
		JOptionPane.showMessageDialog(view,
			LanguageBundle.getInstance().getText(errorKey, params),
			LanguageBundle.getInstance().getText("dlg.error.title"),
			JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * The header of a TRC recording as the metadata the recordings table shows, as the event
	 * player reads its segments.
	 */
	private RecordingDTO getMetaData(File file) throws IOException
	{
		TrcHeaderInfo fileHeaderInfo = TrcFileUtility.getHeaderInfo(file.getAbsolutePath());

		RecordingDTO dto = new RecordingDTO();

		dto.db = file.getParent();
		// The recording is read from a file and not from a database, so db and baseDir are the
		// file's folder and dbId is -1.
		dto.dbId = -1;
		dto.baseDir = file.getParent();
		dto.fileName = file.getAbsolutePath();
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

		return dto;
	}

	/**
	 * Duration in ms from the file format's frame count where its frames are samples (PCM, G.711);
	 * else 0, until the wave form has counted it: the MP3 reader states half the duration (and
	 * twice the frame rate) of an 8 kHz MP3.
	 */
	private static long getDuration(AudioFileFormat aff)
	{
		// Java Sound reports an unknown length, size or rate as -1, so any unknown value gives 0
		// here.
		if (aff.getFrameLength() > 0 && aff.getFormat().getFrameSize() > 0 && aff.getFormat().getFrameRate() > 0)
		{
			// Multiplying by 1000.0 first keeps fractions of a second. For example, 80,000 frames
			// at 8,000 frames/s gives 10,000 ms.
			return (long)(aff.getFrameLength() * 1000.0 / aff.getFormat().getFrameRate());
		}
		return 0;
	}

	/**
	 * Clears the model of the open recording, disposing its wave form.
	 */
	private void clearRecording()
	{
		AudioFileWaveForm waveForm = model.getWaveForm();

		// The model drops the wave form before it is disposed, so nothing that reads the model
		// sees a disposed wave form.
		model.setWaveForm(null);
		if (null != waveForm)
		{
			waveForm.dispose();
		}

		model.setPlayPosition(0);
		model.setStartPlayPosition(0);
		model.setEndPlayPosition(0);
		model.setMetaData(null);
		model.setMediaFile(null);
		model.setMetadataFile(null);
		model.setFileName(null);
		model.setFileSize(0);
		model.setFileFormat("");
		model.setMediaFormat("");
		model.setMediaDuration(0);
	}

	/**
	 * Opens a recording: its format, duration, TRC header as metadata and wave form. A file Java
	 * Sound cannot read leaves no recording open.
	 */
	private void loadRecording(File file)
	{
		// Clearing comes first, so a file that fails to open also leaves the previous recording
		// closed.
		clearRecording();

		AudioFileFormat aff = null;
		RecordingDTO metaData = null;

		try
		{
			aff = AudioSystem.getAudioFileFormat(file);
			if (TrcFileUtility.isTrcFile(file.getAbsolutePath()))
			{
				// An IOException while reading the TRC header is handled like an unreadable file,
				// and nothing is opened.
				metaData = getMetaData(file);
			}
		}
		catch (UnsupportedAudioFileException e)
		{
			showErrorDialog("error.media.unsupported.file");
			return;
		}
		catch (IOException e)
		{
			showErrorDialog("error.media.bad.file", e.getLocalizedMessage());
			return;
		}

		AudioFileWaveForm waveForm = null;

		try
		{
			waveForm = new AudioFileWaveForm(file);
		}
		catch (MediaException e)
		{
			// Without a wave form the file still opens and plays, but a duration of 0 then stays
			// 0.
			logger.error("No wave form for " + file, e);
		}

		final long duration = getDuration(aff);

		model.setFileName(file.getAbsolutePath());
		model.setFileSize(file.length());
		model.setFileFormat(aff.getType().toString());
		model.setMediaFormat(aff.getFormat().toString());
		model.setMediaDuration(duration);
		model.setMetaData(metaData);
		model.setMediaFile(file);
		// The metadata file is set only when a TRC header was read.
		model.setMetadataFile(null == metaData ? null : file);

		// The wave form counts the duration of a file whose format does not tell it; it is heard
		// before the time line gets it, as a short file may be complete at once
		if (0 == duration && null != waveForm)
		{
			final AudioFileWaveForm wf = waveForm;
			waveForm.addListener(new AudioWaveFormListener()
			{
				public void handleAudioWaveFormReset() { }

				public void handleAudioWaveFormSegment(AudioWaveFormSegment segment) { }

				public void handleAudioWaveFormCompleted()
				{
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							// Completion may arrive on another thread, so the update runs on the
							// event thread. It is skipped if another recording has been opened or
							// a duration is already set.
							if (wf == model.getWaveForm() && 0 == model.getMediaDuration())
							{
								model.setMediaDuration(wf.getAudioDuration());
							}
						}
					});
				}
			});
		}
		// The range end goes first: the time line resets it when the wave form tells the duration
		model.setEndPlayPosition(duration);
		model.setWaveForm(waveForm);
	}

	public AudioPlayerContextController(AudioPlayerContextView view,
		AudioPlayerContextModel model, ApplicationProperties appProperties)
	{
		this.view = view;
		this.model = model;

		this.appProperties = appProperties;

		// The player stays null until initContext succeeds.
		audioPlayer = null;
		audioPlayerError = null;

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
		try
		{
			audioPlayer = new AudioPlayer();
			audioPlayer.addListener(this);
		}
		catch (MediaException e)
		{
			audioPlayer = null;
			// The message key is kept so that play, pause and stop show this error instead of
			// using the missing player.
			audioPlayerError = e.getMessageKey();
			return false;
		}

		return true;
	}

	@Override
	public void postInitContext(String[] cmdLineArgs) { }

	@Override
	public boolean aboutContext()
	{
		Object[] options = { LanguageBundle.getInstance().getText("btn.ok") };

		ImageIcon icon = ResourcesUtility.getPlayerIcon(ImageSize.X48);

		String msg = LanguageBundle.getInstance().getText("audio.player.app.frame.title") + " " +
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
		if (null != audioPlayer)
		{
			// The null check keeps stop from being called when init failed, because stop would
			// then show the init error dialog at shutdown.
			stop();
		}

		if (null != model.getWaveForm())
		{
			model.getWaveForm().dispose();
		}
	}

	public void openRecording()
	{
		/* Stop current play if needed */
		stop();

		JFileChooser fc = new JFileChooser();

		fc.setDialogTitle(LanguageBundle.getInstance().getText("dlg.audio.file.title"));

		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setAcceptAllFileFilterUsed(false);
		fc.setFileFilter(new AudioFileFilter());

		// On the first open openDir is null, and JFileChooser then starts in the user's default
		// directory.
		fc.setCurrentDirectory(openDir);

		int selection = fc.showDialog(view, LanguageBundle.getInstance().getText("btn.select"));

		if (selection != JFileChooser.APPROVE_OPTION) return;

		// The folder is remembered only after an approved selection, so the next chooser opens
		// there.
		openDir = fc.getCurrentDirectory();

		loadRecording(fc.getSelectedFile());
	}

	public void saveRecordingAs()
	{
		/* Stop current play if needed */
		stop();

		// Play is stopped even when no recording is open, and then nothing else happens.
		if (null == model.getMediaFile()) return;

		AudioFileSaveAsDialog dlg = new AudioFileSaveAsDialog(getFrame(), model.getMediaFile());

		dlg.setVisible(true);
	}

	public void emailRecordingAs()
	{
		// Stop current play if needed
		stop();

		if (null == model.getMediaFile()) return;

		// The email dialog is created only after the user confirms with Yes.
		int option = JOptionPane.showConfirmDialog(getFrame(),
			LanguageBundle.getInstance().getText("confirm.email.attachment.size"),
			LanguageBundle.getInstance().getText("dlg.confirm.title"),
			JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

		if (option != JOptionPane.YES_OPTION)
		{
			return;
		}

		AudioFileEmailAsDialog dlg = new AudioFileEmailAsDialog(getFrame(), model.getMediaFile());

		dlg.setVisible(true);
	}

	/**
	 * Verifies the integrity of the open V3 TRC recording: header, then pages, then packets; each
	 * stage runs only while the previous one passed and the user has not cancelled.
	 */
	public void checkRecording()
	{
		/* Stop current play if needed */
		stop();

		final String fileName = model.getFileName();

		if (null == fileName) return;

		final StatusProgressDialog progressDialog =
			new StatusProgressDialog(getFrame(), true, ResourcesUtility.getCheckIcon(ImageSize.X48));

		progressDialog.setTitle(LanguageBundle.getInstance().getText("dlg.check.title"));

		progressDialog.setIconImage(ResourcesUtility.getCheckIcon(ImageSize.X16).getImage());
		progressDialog.setLocationRelativeTo(getFrame());

		SwingWorker<Object, String> contextWorker = new SwingWorker<Object, String>()
		{
			// Sends verifier progress, errors and dumps to the progress dialog through publish.
			class VerifierListener implements TrcFileIntegrityVerifierListener
			{
				public void handleIntegrityProgress(String msgKey)
				{
					// publish can be called from the worker thread. process later receives the
					// messages in batches on the event thread.
					publish(LanguageBundle.getInstance().getText(msgKey));
				}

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
				publish(LanguageBundle.getInstance().getText("info.media.checking", fileName));

				/*
				 * Only V3 TRC files can have their integrity verified.
				 */
				if (!TrcFileUtility.isV3TrcFile(fileName))
				{
					publish(LanguageBundle.getInstance().getText("info.media.check.no.integrity", fileName));
					return null;
				}

				TrcFileIntegrityVerifier verifier =
					new TrcFileIntegrityVerifier(fileName, new VerifierListener());

				boolean isOk = verifier.checkHeader();

				// Cancellation is checked only between stages, so a stage that has started runs to
				// its end.
				if (isOk && !progressDialog.isCancelled())
				{
					isOk = verifier.checkPages();
				}

				if (isOk && !progressDialog.isCancelled())
				{
					isOk = verifier.checkPackets();
				}

				if (!isOk)
				{
					publish(LanguageBundle.getInstance().getText("error.media.check.failed"));
				}
				else if (!progressDialog.isCancelled())
				{
					publish(LanguageBundle.getInstance().getText("info.media.done"));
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
				// get() rethrows any exception from doInBackground as an ExecutionException, and
				// its cause is what the user is shown.
				try { get(); }
				catch (ExecutionException e)
				{
					JOptionPane.showMessageDialog(view,
						e.getCause() == null ? e.getLocalizedMessage() :
							e.getCause().getLocalizedMessage(),
						LanguageBundle.getInstance().getText("dlg.error.title"),
						JOptionPane.ERROR_MESSAGE);

					logger.error("Check failed", e);
				}
				catch (InterruptedException e) { /* IGNORE */ }

				// doneProcessing runs whether the check passed, failed or threw.
				progressDialog.doneProcessing();
			}
		};

		contextWorker.execute();

		// The worker is started before the dialog is shown, so it runs even if setVisible blocks.
		progressDialog.setVisible(true);
	}

	/**
	 * Plays the model's range of the recording from IDLE, or resumes from PAUSED; nothing while
	 * PLAYING. A new stream of the file is played each time.
	 */
	private void play(boolean loop)
	{
		if (null != audioPlayerError)
		{
			showErrorDialog(audioPlayerError);
			return;
		}

		File mediaFile = model.getMediaFile();

		if (null == mediaFile) return;

		// loopPlay is set before play starts, so the STOP event at the end of the range sees the
		// mode that was asked for.
		loopPlay = loop;

		try
		{
			switch(model.getPlayerState())
			{
			case IDLE :
				// The start and end are read from the model only when starting from IDLE. A resume
				// keeps the range that play started with.
				audioPlayer.setPlayTimeStart(model.getStartPlayPosition());
				audioPlayer.setPlayTimeEnd(model.getEndPlayPosition());
				// A new stream is opened on every start from IDLE, so repeating the range reads
				// the file again from its beginning.
				audioPlayer.play(AudioSystem.getAudioInputStream(mediaFile));
				break;
			case PAUSED :
				audioPlayer.resume();
				break;
			case PLAYING :
			default:
				break;
			}
		}
		catch (MediaException e)
		{
			// Loop mode is cleared on failure, so a STOP event does not start another attempt.
			loopPlay = false;
			showErrorDialog(e.getMessageKey(),
				null == e.getCause() ? "" : e.getCause().getLocalizedMessage());
		}
		catch (UnsupportedAudioFileException | IOException e)
		{
			loopPlay = false;
			showErrorDialog("error.media.bad.file", e.getLocalizedMessage());
		}
	}

	public void play()
	{
		play(false);
	}

	/**
	 * As play, but the range plays again each time it ends, until stop.
	 */
	public void repeat()
	{
		play(true);
	}

	public void pause()
	{
		if (null != audioPlayerError)
		{
			showErrorDialog(audioPlayerError);
			return;
		}

		if (null == model.getMediaFile()) return;

		// The same call pauses when playing and resumes when paused.
		if (!audioPlayer.isPaused())
		{
			audioPlayer.pause();
		}
		else
		{
			audioPlayer.resume();
		}
	}

	/**
	 * Clears loop mode before stopping, so the STOP event that follows does not restart play.
	 */
	public void stop()
	{
		if (null != audioPlayerError)
		{
			showErrorDialog(audioPlayerError);
			return;
		}

		// loopPlay is cleared before stop, because the STOP event checks it and would otherwise
		// restart play.
		if (null == audioPlayer || null == model.getMediaFile()) return;

		loopPlay = false;

		audioPlayer.stop();
	}

	/*
	 * These handle audio player events & tidies up the model and view.
	 */
	public void handleAudioPlayerEvent(AudioPlayerEvent event)
	{
		switch(event)
		{
		case PLAY :
			model.setPlayerState(AudioPlayerContextModel.PlayerState.PLAYING);
			break;
		case PAUSE :
			model.setPlayerState(AudioPlayerContextModel.PlayerState.PAUSED);
			break;
		case STOP :
			model.setPlayerState(AudioPlayerContextModel.PlayerState.IDLE);
			// The state is set to IDLE before repeat, so play(true) takes the IDLE branch and
			// starts the range again.
			if (loopPlay) repeat();
			break;
		default :
			break;
		}
	}

	public void handleAudioPlayerPlayPosition(long ms)
	{
		model.setPlayPosition(ms);
	}

	/**
	 * A drop is taken when it holds a file list and the player works; the first audio file of the
	 * list is opened.
	 */
	@Override
	public boolean canImport(TransferHandler.TransferSupport ts)
	{
		if (null != audioPlayerError)
		{
			return false;
		}

		// Only the flavour is checked here; importData checks whether the list holds an audio
		// file.
		return ts.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
	}

	@Override
	public boolean importData(TransferHandler.TransferSupport ts)
	{
		if (!canImport(ts)) return false;

		List<File> fileList = null;

		try
		{
			Transferable t = ts.getTransferable();
			@SuppressWarnings("unchecked")
			List<File> l = (List<File>)t.getTransferData(DataFlavor.javaFileListFlavor);
			fileList = l;
		}
		catch (UnsupportedFlavorException | IOException e)
		{
			return false;
		}

		AudioFileFilter filter = new AudioFileFilter();

		for (File f : fileList)
		{
			// Directories and files the filter rejects are skipped. Only the first match is
			// opened, and the rest of the list is ignored.
			if (!f.isDirectory() && filter.accept(f))
			{
				/* Stop current play if needed */
				stop();

				loadRecording(f);
				return true;
			}
		}

		// If no file matched, play is not stopped and the current recording stays open.
		return false;
	}
}
