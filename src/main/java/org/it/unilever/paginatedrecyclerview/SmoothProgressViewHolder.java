/*
 * Holder for the themed loading row. It finds a circular spinner, a horizontal smooth bar and a
 * button in the row. It sets the bar's colors, separator and start speed once, and on each bind
 * shows one of the two bars depending on the row's position.
 */
package org.it.unilever.paginatedrecyclerview;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class SmoothProgressViewHolder extends BaseViewHolder
{

    SmoothProgressBar smoothProgressBar;
    CircularProgressBar circularProgressBar;
    Button btnLoadData;

    public SmoothProgressViewHolder(View itemView, Context context)
    {
        super(itemView);

        smoothProgressBar = (SmoothProgressBar) itemView.findViewById(R.id.pagination_progress_bar);
        circularProgressBar = (CircularProgressBar) itemView.findViewById(R.id.circularProgress);
        btnLoadData = (Button) itemView.findViewById(R.id.btn_loadData);

        smoothProgressBar.setSmoothProgressDrawableColors(context.getResources().getIntArray(R.array.loading_progress_bar_colors));
        smoothProgressBar.setSmoothProgressDrawableSeparatorLength(0);
        smoothProgressBar.setSmoothProgressDrawableProgressiveStartSpeed(Float.valueOf("2"));
    }

    @Override
    public void bindViewData(Object businessObject)
    {

        // The bound object must be an Integer adapter position. Position 0 or 1 shows the spinner,
        // while position 5, for example, shows the smooth bar. The button stays hidden in both
        // cases.
        if((int) businessObject < 2)
        {
            circularProgressBar.setVisibility(View.VISIBLE);
            smoothProgressBar.setVisibility(View.GONE);
            btnLoadData.setVisibility(View.GONE);
        }
        else
        {
            circularProgressBar.setVisibility(View.GONE);
            btnLoadData.setVisibility(View.GONE);
            smoothProgressBar.setVisibility(View.VISIBLE);
        }
    }
}
