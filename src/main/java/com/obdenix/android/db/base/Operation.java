/*
 * Each constant makes the ContentProviderOperation builder for its kind of operation, so
 * BaseDao.newOperation picks a builder by constant instead of branching.
 */
package com.obdenix.android.db.base;

import android.content.ContentProviderOperation;
import android.net.Uri;

/**
 * The batched operations of BaseDao.
 */
public enum Operation {

	DELETE {
		@Override
		ContentProviderOperation.Builder newBuilder(Uri uri) {
			return ContentProviderOperation.newDelete(uri);
		}
	};

	abstract ContentProviderOperation.Builder newBuilder(Uri uri);
}
