package com.dorlatro.client.context.archive.doctor;

/**
 * <p>
 * Factory to manage lazy construction and re-use of Archive Doctor actions.
 * </p>
 */
class ArchiveDoctorActionFactory
{
	/** Factory is a singleton */
	private static ArchiveDoctorActionFactory instance = new ArchiveDoctorActionFactory();

	/** Controller on which the actions operate */
	private ArchiveDoctorContextController controller;

	/** Instance to handle opening an archive */
	private OpenAction openAction = null;

	/** Instance to handle checking the integrity of an archive */
	private CheckAction checkAction = null;

	/** Instance to handle rebuilding an archive */
	private RebuildAction rebuildAction = null;

	/**
	 * Retrieve the singleton instance
	 * 
	 * @return the requested instance
	 */
	public static ArchiveDoctorActionFactory getInstance()
	{
		return instance;
	}

	/**
	 * Set the controller on which the actions of this factory operate.
	 * 
	 * @param controller
	 *            the controller in question (may not be <code>null</code> when any of the act methods are subsequently
	 *            invoked)
	 */
	public void setController(ArchiveDoctorContextController controller)
	{
		// Actions hold the controller passed at creation, so cached ones are dropped and rebuilt
		// lazily for the new controller.
		this.controller = controller;

		// Reset the actions so that they are recreated for the new controller
		openAction = null;
		checkAction = null;
		rebuildAction = null;
	}

	/**
	 * Retrieve open action
	 * 
	 * @return requested action or <code>null</code> if no controller has been set.
	 */
	public OpenAction getOpenAction()
	{
		// Until a controller is set, every getter returns null rather than an action bound to
		// nothing.
		if (controller == null)
		{
			return null;
		}
		// One action instance is reused across calls until the controller changes, so enabled
		// state set on it stays shared.
		if (openAction == null)
		{
			openAction = new OpenAction(controller);
		}
		return openAction;
	}

	/**
	 * Retrieve check action
	 * 
	 * @return requested action or <code>null</code> if no controller has been set.
	 */
	public CheckAction getCheckAction()
	{
		if (controller == null)
		{
			return null;
		}
		if (checkAction == null)
		{
			checkAction = new CheckAction(controller);
		}
		return checkAction;
	}

	
	
	
	/**
	 * Retrieve rebuild action
	 * 
	 * @return requested action or <code>null</code> if no controller has been set.
	 */
	public RebuildAction getRebuildAction()
	{
		if (controller == null)
		{
			return null;
		}
		if (rebuildAction == null)
		{
			rebuildAction = new RebuildAction(controller);
		}
		return rebuildAction;
	}

	
	
}
