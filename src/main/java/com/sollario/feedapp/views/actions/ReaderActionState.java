/*
 * Holds the icon and label a toolbar button shows for one state.
 */
package com.sollario.feedapp.views.actions;

public class ReaderActionState
{
    public String icon;
    public String label;
    public ReaderActionState(String ico, String lbl)
    {
        icon = ico;
        label = lbl;
    }
}
