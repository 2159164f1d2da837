package com.dorlatro.process;

/**
 * Parser for commands whose output does not matter: keeps only the error text.
 */
public class CommandParser implements ProcessParser
{
	@Override
	public ProcessObject parseInputStream(StringBuffer out)
	{
		return new CommandProcessObject();
	}

	@Override
	public ProcessObject parseErrorStream(StringBuffer err, ProcessObject po)
	{
		// A new object replaces one of another type, so the error text is never dropped.
		CommandProcessObject cpo = (po instanceof CommandProcessObject) ? (CommandProcessObject) po : new CommandProcessObject();
		cpo.setErrorText(err.toString());
		return cpo;
	}
}
