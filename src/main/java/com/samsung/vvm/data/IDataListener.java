/*
 * Callback contract through which DataHolder announces a new message list or a delete-all.
 */
package com.samsung.vvm.data;

import java.util.ArrayList;

public interface IDataListener
{
    public void onDataChanged(boolean deleteFlag, ArrayList<MessageDetails> list);
}
