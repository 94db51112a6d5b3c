/*
 * Describes a toolbar action by its type and its default and active display states.
 */
package com.sollario.feedapp.views.actions;

public class ReaderActions
{
    public String type;
    public ReaderActionState defaultState;
    public ReaderActionState activeState;
}
