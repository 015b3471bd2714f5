/*
 * Shows one Result as a row inflated from view_attachment, with the life stage and species name on
 * one line, the comments on another, and a delete icon. drawView rebuilds the row from the current
 * result each time setResult is called. Tapping the icon asks for confirmation and then removes
 * the result through the adapter; a tap on the row itself goes to the optional click listener.
 */
package nz.belveno.mcslabsms.types;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nz.belveno.mcslabsms.R;
import nz.belveno.mcslabsms.database.BelvenoDatabaseSchema;
import nz.norberel.DatabaseHelper.DbHelper;

public class ResultView extends RelativeLayout implements View.OnClickListener
{
    /**
     * Public so ResultAdapter can reset it when it recycles this row; the delete button passes it
     * back to the adapter.
     */
    public int mPosition = 0;
    public Result mResult;
    public ResultAdapter mAdapter;

    public interface OnResultClickListener
    {
        void OnResultClick(ResultAdapter adapter, Result result, int position);
    }
    public OnResultClickListener mOnResultClickListener = null;
    public ImageView mDelete;

    public TextView mName;
    public TextView mType;

    public void setOnResultClickListener(OnResultClickListener onResultClickListener)
    {
        mOnResultClickListener = onResultClickListener;
    }
    public ResultView(Context context)
    {
        super(context);
        drawView();
    }

    public ResultView(Context context, ResultAdapter adapter, Result result, int position)
    {
        super(context);
        mResult = result;
        mAdapter = adapter;
        mPosition = position;
        drawView();
    }

    /**
     * Does nothing without a result. Each call replaces the row's layout with a new copy.
     */
    public void drawView()
    {
        if (mResult == null)
        {
            return;
        }

        removeAllViews();
        // Load the View from the layout xml
        View xmlView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_attachment, this, false);
        LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(xmlView, layout);

        // The delete icon uses the deleteSample ID from the layout, and onClick tells it apart
        // from the row by that ID.
        mDelete = (ImageView) findViewById(R.id.deleteSample);
        mDelete.setOnClickListener(this);

        mType =  (TextView) findViewById(R.id.attachmentType);
        mName =  (TextView) findViewById(R.id.attachmentName);

        long speciesID = mResult.getSpeciesID();
        String speciesName;
        // A SpeciesID of -1 means the name is free text in SpeciesText; otherwise the name is
        // looked up in tblSpecies by ID.
        if (speciesID == -1)
        {
            speciesName = mResult.getSpeciesText();
        }
        else
        {
            // Queries through DbHelper.getInstance with a new schema object rather than through
            // the result's own helper.
            DbHelper db = DbHelper.getInstance(new BelvenoDatabaseSchema(getContext()), false);
            speciesName = db.getScalar("SELECT SpeciesName FROM tblSpecies WHERE _id=?", String.valueOf(speciesID));
        }

        String lifestage = "Unknown";
        // Stored values map 0 to Adult and 1 to Larve; any other value shows Unknown.
        switch (mResult.getLifeStage())
        {
            case 0:
                lifestage = "Adult";
                break;
            case 1:
                lifestage = "Larve";
                break;
            default:
                break;
        }

        // Example: LifeStage 0 with species text "Mayfly" shows "Adult - Mayfly".
        mType.setText(lifestage + " - " + speciesName);

        mName.setText(mResult.getComments());

        // Set on every draw; the listener is this same object, so repeat calls only replace it.
        setOnClickListener(this);
    }

    public void setResult(Result result)
    {
        mResult = result;
        drawView();
    }

    public void onClick(View v)
    {
        Log.w("Result View", "onClick called");

        if (v.getId() == mDelete.getId())
        {
            Log.w("Result View", "mDelete clicked");
            AlertDialog confirmDialog = new AlertDialog.Builder(getContext()).create();
            confirmDialog.setMessage("Are you sure you wish to delete this Result?\n\nThis can not be undone!");
            confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // mPosition is looked up in the adapter's current snapshot, which RemoveResult
                    // then refreshes.
                    mAdapter.RemoveResult(mPosition);
                }
            });

            confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            confirmDialog.show();

        }
        else if (getId() == v.getId())
        {
            // Nothing happens for a row tap when no click listener is set.
            Log.w("Result View", "View clicked");
            if (mOnResultClickListener != null)
            {
                mOnResultClickListener.OnResultClick(mAdapter, mResult, mPosition);
            }
        }
    }
}
