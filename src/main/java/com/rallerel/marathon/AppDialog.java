/*
 * Dialog whose window is set up at construction: one constructor takes layout, size, animation and
 * gravity from the caller, one builds a centered, content-sized dialog, and one only applies the
 * theme.
 */
package com.rallerel.marathon;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.wisdom_china.masaike.R;

public class AppDialog extends Dialog
{

    public AppDialog(Context context, int layoutResID, int width, int height, int animStyle, int gravity)
    {
         super(context, R.style.AppDialog);
         
         setContentView(layoutResID);

         Window window = getWindow();
         window.setWindowAnimations(animStyle);
         window.setGravity(gravity);

         WindowManager.LayoutParams lp = window.getAttributes();
         // Width and height go straight into the window params, so they are pixels or a
         // LayoutParams constant such as WRAP_CONTENT.
         lp.width = width;
         lp.height = height;
         window.setAttributes(lp);
     }
    public AppDialog(Context context, int layoutResID)
    {
         super(context, R.style.AppDialog2);
         
         setContentView(layoutResID);

         Window window = getWindow();
         window.setWindowAnimations(R.style.AlertDialogAnimation);
         window.setGravity(Gravity.CENTER);

         WindowManager.LayoutParams lp = window.getAttributes();
         lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
         lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
         // Touches outside the window do not dismiss this form.
         setCanceledOnTouchOutside(false);
         window.setAttributes(lp);
    }
    
    public AppDialog(Context context)
    {
        // No content or window settings are applied here, so the caller must call setContentView
        // itself.
        super(context, R.style.AppDialog);
   }
}
