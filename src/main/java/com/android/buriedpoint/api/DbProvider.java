/*
 * Defines the local event database for a content provider: customsTable names the file, sets
 * schema version 11 and registers nine table classes on the DbConfig, getAuthority takes the
 * authority from AuthorityHelper, and upgrade migrates an older file. upgrade runs every version
 * step whose threshold is above oldVersion, in ascending order, so one call can chain many steps.
 * Each step is a static method on a table class that receives the open SQLiteDatabase.
 */
package com.android.buriedpoint.api;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obdenix.android.db.base.BaseProvider;
import com.obdenix.android.db.base.DbConfig;
import com.obdenix.android.db.table.AppPageLevelTable;
import com.obdenix.android.db.table.ContentChooseTable;
import com.obdenix.android.db.table.ContentPlayTable;
import com.obdenix.android.db.table.FolderClickTable;
import com.obdenix.android.db.table.ForwardTable;
import com.obdenix.android.db.table.UserLoginTable;
import com.obdenix.android.db.table.UserOrderTable;
import com.obdenix.android.db.table.UserRegisteredTable;
import com.obdenix.android.db.table.UserSearchTable;
import com.obdenix.android.db.util.AuthorityHelper;

public class DbProvider extends BaseProvider {
	@Override
	protected String getAuthority(Context context) {
		return AuthorityHelper.getAuthority(context);
	}
	
	@Override
	protected void customsTable(DbConfig config) {
		// Version 11 matches the highest threshold in upgrade, so a database already at 11 makes
		// upgrade return false.
		config.setName("buriedpoint.db");
		config.setVersion(11);
		// One try covers all nine calls, so if addTable throws, the tables after the failing one
		// are not registered and the error is only printed.
		try {
			config.addTable(UserRegisteredTable.class);
			config.addTable(UserLoginTable.class);
			config.addTable(UserOrderTable.class);
			config.addTable(UserSearchTable.class);
			config.addTable(ForwardTable.class);
			config.addTable(FolderClickTable.class);
			config.addTable(ContentChooseTable.class);
			config.addTable(ContentPlayTable.class);
			config.addTable(AppPageLevelTable.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected boolean upgrade(SQLiteDatabase db, int oldVersion, int newVersion, DbConfig config) {
		// Example: oldVersion 5 skips the steps below 6 and runs those for 6, 7, 8, 9 and 11,
		// returning true; no block tests oldVersion < 10.
		boolean updated = true;

		if (oldVersion < 2) {
			ContentChooseTable.UpdateDbV2(db);
			ContentPlayTable.UpdateDbV2(db);
		}
		if (oldVersion < 3) {
			ContentPlayTable.UpdateDbV3(db);
		}
		if (oldVersion < 4) {
			ContentChooseTable.UpdateDbV4(db);
			ContentPlayTable.UpdateDbV4(db);
			FolderClickTable.UpdateDbV4(db);
			ForwardTable.UpdateDbV4(db);
			UserLoginTable.UpdateDbV4(db);
			UserOrderTable.UpdateDbV4(db);
			UserRegisteredTable.UpdateDbV4(db);
			UserSearchTable.UpdateDbV4(db);
		}
		if (oldVersion < 5) {
			FolderClickTable.UpdateDbV5(db);
			ContentPlayTable.UpdateDbV5(db);
		}
		if (oldVersion < 6) {
			ContentChooseTable.UpdateDbV6(db);
			ContentPlayTable.UpdateDbV6(db);
			FolderClickTable.UpdateDbV6(db);
			ForwardTable.UpdateDbV6(db);
			UserLoginTable.UpdateDbV6(db);
			UserOrderTable.UpdateDbV6(db);
			UserRegisteredTable.UpdateDbV6(db);
			UserSearchTable.UpdateDbV6(db);
		}
		if (oldVersion < 7) {
			ContentChooseTable.UpdateDbV7(db);
			ContentPlayTable.UpdateDbV7(db);
			FolderClickTable.UpdateDbV7(db);
			ForwardTable.UpdateDbV7(db);
			UserLoginTable.UpdateDbV7(db);
			UserOrderTable.UpdateDbV7(db);
			UserRegisteredTable.UpdateDbV7(db);
			UserSearchTable.UpdateDbV7(db);
			
			// This block is the only one that touches config: it calls clear on the list from
			// getTables and adds AppPageLevelTable, and an exception from addTable is printed so
			// the later version steps still run.
			config.getTables().clear();
			try{
				config.addTable(AppPageLevelTable.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (oldVersion < 8) {
			ContentPlayTable.UpdateDbV8(db);
		}
		if (oldVersion < 9) {
			UserOrderTable.UpdateDbV9(db);
		}
		// Only a database already at version 11 or more returns false.
		if (oldVersion < 11) {
			UserSearchTable.UpdateDbV11(db);
		} else {
			updated = false;
		}
		return updated;
	}
}
