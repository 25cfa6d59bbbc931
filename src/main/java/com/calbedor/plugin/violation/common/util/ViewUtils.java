/*
 * Builds the plugin's stock dialogs: a loading dialog that shows a custom layout with a message,
 * and two-button prompts whose clicks reach a PromptListener as a CLICK_LISTENER value. The prompt
 * builders return the created Dialog without showing it, so the caller must call show().
 */
package com.calbedor.plugin.violation.common.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calbedor.commonlib.view.AHProgressDialog;
import com.calbedor.plugin.violation.R;

public class ViewUtils
{
    public static AHProgressDialog createProgressDialog(Context cxt, String tips)
    {
        LayoutInflater inflater = LayoutInflater.from(cxt);
        // The inflated layout must contain a TextView with id progress_dialog_msg, which receives
        // the tips text.
        View loadingLayout = inflater.inflate(R.layout.progress_dialog_layout, null);
        TextView msgTx = (TextView)loadingLayout.findViewById(R.id.progress_dialog_msg);
        msgTx.setText(tips);

        // Unlike the prompt builders, this hands the view to AHProgressDialog.show and returns its
        // result.
        return AHProgressDialog.show(cxt, loadingLayout, true);
    }

    /**
     * The left label goes on the negative button and reports LEFT; the right label goes on the
     * positive button and reports RITHT. CEBTER is never sent from here. mListener is used only
     * when a button is clicked, so a null listener fails then rather than at build time.
     * AlertDialog dismisses itself after either button.
     */
    public static Dialog showDialogPrompt(Context mContext, String title, String message, String leftButton, String rightButton, final PromptListener mListener)
    {
        return new AlertDialog.Builder(mContext).setTitle(title).setMessage(message).setNegativeButton(leftButton, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                mListener.onClick(CLICK_LISTENER.LEFT);
            }
        }).setPositiveButton(rightButton, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                mListener.onClick(CLICK_LISTENER.RITHT);
            }
        }).create();
    }

    /**
     * Same as the titled variant but with no title bar; the button mapping and listener rules are
     * identical.
     */
    public static Dialog showDialogPrompt(Context mContext, String message, String leftButton, String rightButton,  final PromptListener mListener)
    {
        return new AlertDialog.Builder(mContext).setMessage(message).setNegativeButton(leftButton, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                mListener.onClick(CLICK_LISTENER.LEFT);
            }
        }).setPositiveButton(rightButton, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                mListener.onClick(CLICK_LISTENER.RITHT);
            }
        }).create();
    }

    /**
     * Identifies which prompt button was pressed; the builders in this class emit only LEFT and
     * RITHT.
     */
    public enum CLICK_LISTENER{LEFT,CEBTER,RITHT}

    public interface PromptListener{
        void onClick(CLICK_LISTENER clickType);
    }
}
