/*
 * Asks the user to confirm signing out. The hosting activity must implement
 * OnLogoutApprovedListener: onAttach casts it and throws a ClassCastException naming the activity
 * when it does not. Cancel only closes the dialog, while approve closes it and then tells the
 * activity.
 */
package com.zalnovio.revu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class LogoutDialog extends DialogFragment
{
	public static interface OnLogoutApprovedListener
	{
		void onLogoutApproved();
	}
	
	/**
	 * Set in onAttach, which runs before the dialog is created, so the approve button can rely on
	 * it.
	 */
	private OnLogoutApprovedListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        try
        {
        	mListener = (OnLogoutApprovedListener)activity;
        }
        catch (ClassCastException e)
        {
        	throw new ClassCastException(activity + " must implement OnLogoutApprovedListener");
		}
    }

    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        
	    builder.setTitle(R.string.revu_logout_title)
	    		.setMessage(R.string.revu_logout_body)
	            .setNegativeButton(R.string.revu_logout_cancel, new DialogInterface.OnClickListener()
	            	{
	                   @Override
	                   public void onClick(DialogInterface dialog, int which)
	                   {
	                	   LogoutDialog.this.getDialog().cancel();
	                   }
	           		})
	            .setPositiveButton(R.string.revu_logout_approve, new DialogInterface.OnClickListener()
	            	{
	            	   @Override
	            	   public void onClick(DialogInterface dialog, int which)
		               {
		            	   // The dialog is closed before the listener runs, since the listener may
		            	   // finish the activity.
		            	   LogoutDialog.this.getDialog().cancel();
		            	   mListener.onLogoutApproved();
		               }
	           		});
	    // Create the AlertDialog object and return it
	    return builder.create();
	}
}
