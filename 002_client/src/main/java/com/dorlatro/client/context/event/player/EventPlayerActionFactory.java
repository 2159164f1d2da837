/*
 * Keeps one shared set of player actions bound to a single controller, building each action lazily
 * the first time it is requested. setController swaps the controller and drops every cached
 * action, so the next getter builds a fresh action bound to the new controller. Code that still
 * holds an earlier action object keeps one bound to the old controller. Each getter returns null
 * while no controller is set; otherwise it returns the same instance on repeated calls until
 * setController runs again.
 */
package com.dorlatro.client.context.event.player;

public class EventPlayerActionFactory
{

	/**
	 * Created when the class loads; getInstance hands out this one object every time.
	 */
	private static EventPlayerActionFactory instance = new EventPlayerActionFactory();
	
	/**
	 * Null until setController is called, and null again after setController(null); while null,
	 * every getter returns null.
	 */
	private EventPlayerContextController controller;

	
	/** Actions **/
	private OpenEventAction openEventAction = null;
	private SaveEventAsAction saveEventAsAction = null;
	private EmailEventAsAction emailEventAsAction = null;
	private CheckEventAction checkEventAction = null;
	private AddSegmentsAction addSegmentsAction = null;
	private RemoveSegmentsAction removeSegmentsAction = null;
	private PlayAction playAction = null;
	private RepeatAction repeatAction = null;
	private PauseAction pauseAction = null;
	private StopAction stopAction = null;
	
	
	public static EventPlayerActionFactory getInstance()
	{
		return instance;
	}
	
	
	public void setController (EventPlayerContextController controller)
	{
		this.controller = controller;
		
		// Clearing is needed because each action captures the controller in its constructor;
		// without it the getters would keep returning actions that call the previous controller.
		openEventAction = null;
		saveEventAsAction = null;
		emailEventAsAction = null;
		checkEventAction = null;
		addSegmentsAction = null;
		removeSegmentsAction = null;
		playAction = null;
		repeatAction = null;
		pauseAction = null;
		stopAction = null;
	}
	
	public OpenEventAction getOpenEventAction()
	{
		// Checked before the cache, so no action is built or returned while there is no
		// controller.
		if (controller == null)
		{
			return null;
		}
		
		// Built on first request only; later calls return this same object, so enabling or
		// disabling it affects every button sharing it.
		if (openEventAction == null)
		{
			openEventAction = new OpenEventAction (controller);
		}
		
		return openEventAction;
	}
	
	
	public SaveEventAsAction getSaveEventAsAction()
	{
		if (controller == null)
		{
			return null;
		}
		
		if (saveEventAsAction == null)
		{
			saveEventAsAction = new SaveEventAsAction (controller);
		}
		
		return saveEventAsAction;
	}

	public EmailEventAsAction getEmailEventAsAction()
	{
		if (controller == null)
		{
			return null;
		}
		
		if (emailEventAsAction == null)
		{
			emailEventAsAction = new EmailEventAsAction (controller);
		}
		
		return emailEventAsAction;
	}

	public CheckEventAction getCheckEventAction()
	{
		if (controller == null)
		{
			return null;
		}
		
		if (checkEventAction == null)
		{
			checkEventAction = new CheckEventAction (controller);
		}
		
		return checkEventAction;
	}

	public AddSegmentsAction getAddSegmentsAction()
	{
		if (controller == null)
		{
			return null;
		}
		
		if (addSegmentsAction == null)
		{
			addSegmentsAction = new AddSegmentsAction (controller);
		}
		
		return addSegmentsAction;
	}
	
	public RemoveSegmentsAction getRemoveSegmentsAction()
	{
		if (controller == null)
		{
			return null;
		}
		
		if (removeSegmentsAction == null)
		{
			removeSegmentsAction = new RemoveSegmentsAction (controller);
		}
		
		return removeSegmentsAction;
	}
	
	public PlayAction getPlayAction()
	{
		if (controller == null)
		{
			return null;
		}
		
		if (playAction == null)
		{
			playAction = new PlayAction (controller);
		}
		
		return playAction;
	}
	
	public RepeatAction getRepeatAction()
	{
		if (controller == null)
		{
			return null;
		}
		
		if (repeatAction == null)
		{
			repeatAction = new RepeatAction (controller);
		}
		
		return repeatAction;
	}

	public PauseAction getPauseAction()
	{
		if (controller == null)
		{
			return null;
		}
		
		if (pauseAction == null)
		{
			pauseAction = new PauseAction (controller);
		}
		
		return pauseAction;
	}

	public StopAction getStopAction()
	{
		if (controller == null)
		{
			return null;
		}
		
		if (stopAction == null)
		{
			stopAction = new StopAction (controller);
		}
		
		return stopAction;
	}
}
