package com.samsung.vvm.common.mail;

/**
 * This is for use with Folder.fetch(). Items in the FetchProfile implement this interface (such as Items from
 * FetchProfile.Item) in order to signal to folder.fetch() which optional fields to download.
 */
public interface Fetchable {
}
