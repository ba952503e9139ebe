package com.pelrero.homenetwork.items;

/**
 * Represents the text for an alert dialog.
 * 
 */
public class DialogInfo {
	/** Classification value signifying that the wizard will verify the connection again if tapped. */
	public static final int DIALOG_TYPE_TRY_AGAIN = 1;

	/** Classification value signifying that support to call will be shown if tapped. */
	public static final int DIALOG_TYPE_CALL_SUPPORT = 2;

	/**
	 * Expected to be DIALOG_TYPE_TRY_AGAIN or DIALOG_TYPE_CALL_SUPPORT, but any int is stored
	 * unchecked.
	 */
	private int type;
	private String negativeButtonText;
	private String positiveButtonText;

	/**
	 * Values are stored as given; null button texts are not rejected here.
	 */
	public DialogInfo(int type, String negativeButtonText, String positiveButtonText) {
		this.type = type;
		this.negativeButtonText = negativeButtonText;
		this.positiveButtonText = positiveButtonText;
	}

	/**
	 * Used when displaying the dialog to fetch the text of the negative button.
	 * 
	 * @return text of the negative button.
	 */
	public String getNegativeButtonText() {
		return negativeButtonText;
	}

	/**
	 * Used when displaying the dialog to fetch the text of the positive button.
	 * 
	 * @see WizardInfo Reference to where this object is held.
	 * 
	 * @return text of the positive button.
	 */
	public String getPositiveButtonText() {
		return positiveButtonText;
	}

	/**
	 * Used to classify how the wizard should handle the dialog.
	 * 
	 * @see WizardInfo Reference to where this object is held.
	 * 
	 * @return tells how the wizard should handle the dialog.
	 */
	public int getType() {
		return type;
	}

}
