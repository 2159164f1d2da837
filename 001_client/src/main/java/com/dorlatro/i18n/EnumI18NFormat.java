package com.dorlatro.i18n;

/**
 * The localised name of an enum constant: the text of key enum.&lt;SimpleName&gt;.&lt;CONSTANT&gt;.
 */
public class EnumI18NFormat<E extends Enum<E>>
{
	public String format(E value)
	{
		if (value == null)
			return "";
		// For example, ComparatorType.IS_NOT looks up enum.ComparatorType.IS_NOT. A missing key
		// comes back unchanged as the text.
		return LanguageBundle.getInstance().getText("enum." + value.getDeclaringClass().getSimpleName() + "." + value.name());
	}
}
