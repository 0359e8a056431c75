/*
 * Holds one deferred-payment option, built either from intro text alone, which leaves id at -1 and
 * the option text and code null, or from an id, option text and code, which leaves introText null.
 */
package es.lorlavan.paysys.Operative.Managers;

import java.io.Serializable;

public class RedCLSDeferPaymentOption implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int id = -1;
	private String optionText = null;
	private String deferPaymentCode = null;

	private String introText;

	protected RedCLSDeferPaymentOption(String introText)
	{
		this.setIntroText(introText);
	}

	RedCLSDeferPaymentOption(int id, String text, String deferCode)
	{
		this.setId(id);
		this.setOptionText(text);
		this.setDeferPaymentCode(deferCode);
	}

	public int getId()
	{
		return this.id;
	}

	public String getOptionText()
	{
		return this.optionText;
	}

	public String getDeferPaymentCode()
	{
		return this.deferPaymentCode;
	}

	public String getIntroText() {
		return introText;
	}

	/**
	 * The setters are protected, so after construction only subclasses or package code can change
	 * an option.
	 */
	protected void setId(int id)
	{
		this.id = id;
	}

	protected void setOptionText(String text)
	{
		this.optionText = text;
	}

	protected void setDeferPaymentCode(String deferCode)
	{
		this.deferPaymentCode = deferCode;
	}

	protected void setIntroText(String introText) {
		this.introText = introText;
	}

	/**
	 * Prints monthsNumber as a fixed 0, since the class has no field for it.
	 */
	@Override
	public String toString() {
		return "RedCLSDeferPaymentOption{" +
				"id=" + id +
				", optionText='" + optionText + '\'' +
				", deferPaymentCode='" + deferPaymentCode + '\'' +
				", monthsNumber=" + 0 +
				", introText='" + introText + '\'' +
				'}';
	}
}
