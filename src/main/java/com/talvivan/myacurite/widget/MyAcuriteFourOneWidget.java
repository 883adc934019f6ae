/*
 * Home-screen widget provider for the small layout. Each update builds a small_widget view with
 * the progress indicator visible and the body hidden. It stores that view in the inherited
 * remoteViews field and then delegates to WidgetProvider.onUpdate.
 */
package com.talvivan.myacurite.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.talvivan.myacurite.R;

/**
 * Implementation of App Widget functionality.
 * This Widget will load a single smart hub device
 */
public class MyAcuriteFourOneWidget extends WidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // A new RemoteViews is built on each update, so this call always starts from the loading
        // state and not from a view left over from an earlier update.
        super.remoteViews = new RemoteViews(context.getPackageName(), R.layout.small_widget);
        super.remoteViews.setViewVisibility(R.id.widget_progress, View.VISIBLE);
        super.remoteViews.setViewVisibility(R.id.widget_body, View.INVISIBLE);
        // Delegating last means the inherited field already holds the loading layout when the
        // parent update runs.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

}
