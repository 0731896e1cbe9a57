package unnamed;

import android.content.DialogInterface;

/**
 * Handler for the close button. AlertDialog dismisses itself after a button click, so nothing else
 * is needed.
 */
public class DismissClickListener implements DialogInterface.OnClickListener{
    public final  AnalysisInfoDialogTask owner;
    public DismissClickListener(AnalysisInfoDialogTask owner){
        this.owner=owner;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
      /*no op*/
    }
}
