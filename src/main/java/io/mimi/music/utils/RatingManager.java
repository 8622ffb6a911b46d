/*
 * Chains three dialogs about rating the app. showRateDialog asks for a rating; its negative button
 * leads to showFeedbackDialog, which can open an email app, and its positive button leads to
 * showReviewDialog, which can open Google Play. Each dialog dismisses itself before the next step,
 * so only one is on screen at a time. Every layout must provide views with ids negative_view and
 * positive_view, or wiring the click listeners fails with a NullPointerException.
 */
package io.mimi.music.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import io.mimi.music.R;

public class RatingManager {

    public static void showRateDialog(@NonNull final Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated with a null parent because the AlertDialog hosts the view itself once setView
        // attaches it.
        View contentView = inflater.inflate(R.layout.dialog_rate, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.dialog_rate_title);
        builder.setView(contentView);

        final AlertDialog dialog = builder.create();
        // Listeners are attached in the show listener because the dialog's content views are only
        // installed once it is shown; findViewById on the dialog earlier returns null.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.findViewById(R.id.negative_view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing first keeps the rate dialog from staying under the feedback
                        // dialog that opens next.
                        dialog.dismiss();
                        showFeedbackDialog(activity);
                    }
                });

                dialog.findViewById(R.id.positive_view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same order as the negative path: close this dialog, then open the review
                        // dialog.
                        dialog.dismiss();
                        showReviewDialog(activity);
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Same contract as showRateDialog, using dialog_review. Negative only dismisses, while
     * positive dismisses and calls ActivityUtils.startGooglePlay.
     */
    public static void showReviewDialog(@NonNull final Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View contentView = inflater.inflate(R.layout.dialog_review, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.dialog_review_title);
        builder.setView(contentView);

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.findViewById(R.id.negative_view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.findViewById(R.id.positive_view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The activity captured as a final parameter is the one the dialog chain
                        // started from.
                        ActivityUtils.startGooglePlay(activity);
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Same contract using dialog_feedback. Positive dismisses and calls
     * ActivityUtils.startEmailApplication.
     */
    public static void showFeedbackDialog(@NonNull final Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View contentView = inflater.inflate(R.layout.dialog_feedback, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.dialog_feedback_title);
        builder.setView(contentView);

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.findViewById(R.id.negative_view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Declining feedback only closes the dialog and ends the chain.
                        dialog.dismiss();
                    }
                });

                dialog.findViewById(R.id.positive_view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        ActivityUtils.startEmailApplication(activity);
                    }
                });
            }
        });
        dialog.show();
    }

}
