package com.pelrero.homenetwork.items;

/**
 * Represents the information used to display a dialog in the wizard.
 * 
 */
public class WizardInfo {
	/**
	 * All three stay null until setParameters is called.
	 */
	private String title;
	private String message;
	private DialogInfo dialogInfo;

	/**
	 * Used to set text title and message.
	 * 
	 * @see #setParameters(String,String,DialogInfo) Overloaded method that does the same as this but also sets the dialogInfo.
	 * 
	 * @param title Title of the dialog.
	 * @param message Message of the dialog, the main part containing strings.
	 */
	public void setParameters(String title, String message) {
		// Passing null here clears any DialogInfo set by an earlier three-argument call.
		setParameters(title, message, null);
	}

	/**
	 * Used to set text title, message and dialogInfo.
	 * 
	 * @see #setParameters(String,String) Overloaded method that leaves the dialogInfo empty.
	 * @param title Title of the dialog.
	 * @param message Message of the dialog, the main part containing strings.
	 * @param dialogInfo Defines how the wizard will handle the dialog.
	 */
	public void setParameters(String title, String message, DialogInfo dialogInfo) {
		this.title = title;
		this.message = message;
		// Null is accepted and is what the two-argument overload stores.
		this.dialogInfo = dialogInfo;
	}

	/**
	 * Executed when this object is used to create a dialog fragment.
	 * 
	 * @return Title of the dialog.
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Executed when this object is used to create a dialog fragment.
	 * 
	 * @return Message of the dialog, the main part containing strings.
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Gets the information on how the wizard will handle the dialog.
	 * 
	 * @return dialogInfo Defines how the wizard will handle the dialog.
	 */
	public DialogInfo getDialogInfo() {
		// Returns null after the two-argument setParameters or before any call.
		return dialogInfo;
	}

}
