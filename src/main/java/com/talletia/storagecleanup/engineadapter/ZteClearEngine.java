/*
 * Implements the base clear-engine interface with empty bodies, so initialising, scanning,
 * cancelling, clearing the cache and deleting all return at once without doing any work or calling
 * a listener.
 */
package com.talletia.storagecleanup.engineadapter;

import java.util.Map;

public class ZteClearEngine extends BaseClearEngineInterface {

	@Override
	public void init() {

	}

	@Override
	public void appAdded(String packageName) {

	}

	@Override
	public void scanTrash(TrashListener listener, int groupId) {

	}

	@Override
	public void scanRemovedAppTrash(String packageName) {

	}

	@Override
	public void clearTrashCache() {

	}

	@Override
	public void deepScanTrash(TrashListener listener, int type, int useNet) {

	}

	@Override
	public void unregistTrashListener(TrashListener listener) {

	}

	@Override
	public void cancelScanTrash(TrashListener listener) {

	}

	@Override
	public void deleteSync(int groupId, Map<String, Boolean> checkedFiles) {

	}

}
