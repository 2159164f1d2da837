/*
 * Hands out one shared instance of each audio player action, all built on the current controller.
 * Each getter creates its action on first use and caches it. `setController` swaps the controller
 * and drops every cached action, so the next getter builds a fresh action for the new controller.
 * While no controller is set, every getter returns null.
 */
package com.dorlatro.client.context.audio.player;

class AudioPlayerActionFactory {
	
	/**
	 * Created eagerly when the class loads; `getInstance` always returns this object.
	 */
	private static AudioPlayerActionFactory instance = new AudioPlayerActionFactory();
	/**
	 * Passed to each action's constructor; null until `setController` is called.
	 */
	private AudioPlayerContextController    controller = null;
	
	// Constituent actions
	private OpenRecordingAction     openRecordingAction = null;
	private SaveRecordingAsAction   saveRecordingAsAction = null;
	private EmailRecordingAsAction  emailRecordingAsAction = null;
	private CheckRecordingAction    checkRecordingAction = null;
	private PlayAction              playAction = null;
	private RepeatAction            repeatAction = null;
	private PauseAction             pauseAction = null;
	private StopAction              stopAction = null;

	public static AudioPlayerActionFactory getInstance() {
		return instance;
	}
	
	/**
	 * Clearing the caches here stops actions built for an earlier controller from being handed out
	 * after a swap.
	 */
	public void setController(AudioPlayerContextController controller) {
		this.controller = controller;
		
		this.openRecordingAction = null;
		this.saveRecordingAsAction = null;
		this.emailRecordingAsAction = null;
		this.checkRecordingAction = null;
		this.playAction = null;
		this.repeatAction = null;
		this.pauseAction = null;
		this.stopAction = null;
	}
	
	/**
	 * All eight getters follow the same pattern: null without a controller, otherwise create once
	 * and reuse until the next `setController`.
	 */
	public OpenRecordingAction getOpenRecordingAction() {
		if (controller == null) {
			return null;
		}
		
		if (openRecordingAction == null) {
			openRecordingAction = new OpenRecordingAction(controller);
		}

		return openRecordingAction;
	}
	
	public SaveRecordingAsAction getSaveRecordingAsAction() {
		if (controller == null) {
			return null;
		}
		
		if (saveRecordingAsAction == null) {
			saveRecordingAsAction = new SaveRecordingAsAction(controller);
		}

		return saveRecordingAsAction;
	}
	
	public EmailRecordingAsAction getEmailRecordingAsAction() {
		if (controller == null) {
			return null;
		}
		
		if (emailRecordingAsAction == null) {
			emailRecordingAsAction = new EmailRecordingAsAction(controller);
		}

		return emailRecordingAsAction;
	}
	
	public CheckRecordingAction getCheckRecordingAction() {
		if (controller == null) {
			return null;
		}
		
		if (checkRecordingAction == null) {
			checkRecordingAction = new CheckRecordingAction(controller);
		}

		return checkRecordingAction;
	}
	
	public PlayAction getPlayAction() {
		if (controller == null) {
			return null;
		}
		
		if (playAction == null) {
			playAction = new PlayAction(controller);
		}

		return playAction;
	}
	
	public RepeatAction getRepeatAction() {
		if (controller == null) {
			return null;
		}
		
		if (repeatAction == null) {
			repeatAction = new RepeatAction(controller);
		}

		return repeatAction;
	}
	
	public PauseAction getPauseAction() {
		if (controller == null) {
			return null;
		}
		
		if (pauseAction == null) {
			pauseAction = new PauseAction(controller);
		}

		return pauseAction;
	}
	
	public StopAction getStopAction() {
		if (controller == null) {
			return null;
		}
		
		if (stopAction == null) {
			stopAction = new StopAction(controller);
		}

		return stopAction;
	}
	
}
