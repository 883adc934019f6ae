/*
 * Home-screen widget provider for the tall layout. Each update builds a tall_widget view with the
 * progress visible and the body hidden. It stores that view in the inherited remoteViews field
 * before delegating to WidgetProvider.onUpdate.
 */
package com.talvivan.myacurite.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.talvivan.myacurite.R;

/**
 * Implementation of App Widget functionality.
 */
public class MyAcuriteFourTwoWidget extends WidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.remoteViews = new RemoteViews (context.getPackageName(), R.layout.tall_widget);
        super.remoteViews.setViewVisibility(R.id.widget_progress, View.VISIBLE);
        super.remoteViews.setViewVisibility(R.id.widget_body, View.INVISIBLE);
        // This call must come after the assignment above, so the parent update sees the tall
        // loading view rather than whatever the field held before.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

}
