/*
 * Lists installed apps that are neither system apps nor this app, each with its label and icon,
 * for the screen to observe. loadData scans the packages on the IO dispatcher, posts the list,
 * marks loading finished and registers a removal receiver. After that, each removal broadcast
 * drops the matching row on the main thread until stopPackageUpdateReceiver unregisters the
 * receiver.
 */
package com.talletia.storagecleanup.appcache

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talletia.storagecleanup.MainApp
import com.talletia.storagecleanup.notusedapp.InstalledPackages
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AppDataCleanViewModel : ViewModel() {

    private val _fileList = MutableLiveData<List<FileInfoData>>(emptyList())
    private val _loadState = MutableLiveData(LOAD_STATE_LOADING)

    val fileList: LiveData<List<FileInfoData>> = _fileList
    val loadState: LiveData<Int> = _loadState

    var isAppcacheClean = true

    companion object {
        const val TAG = "AppDataCleanViewModel"
        const val USE_DUMMY_DATA = false
    }

    fun loadData() {
        viewModelScope.launch(Dispatchers.IO) {
            // Once the finished state has been posted, later calls skip both the scan and the
            // receiver registration.
            if (_loadState.value == LOAD_STATE_LOADING) {
                loadPackageData()
                startPackageUpdateReceiver(MainApp.getContext())
            }
        }

    }

    private fun loadPackageData() {
        val pm = MainApp.getPackageManagerInstance()
        val packages = pm.getInstalledPackages(0)

        val list = mutableListOf<FileInfoData>()

        for (pkgInfo in packages) {
            if (isFilteredSelfPackage(pkgInfo) || isSystemPackage(pkgInfo)) {
                continue
            }
            val appLabel = pkgInfo.applicationInfo.loadLabel(pm).toString()

            val pkgName = pkgInfo.packageName
            // Apps without a resolvable icon are left out of the list
            val icon = InstalledPackages.getIcon(pkgName)
                ?: continue

            list.add(FileInfoData("", pkgName, appLabel, false, icon))
        }

        // postValue is required here because this runs on an IO thread, where setting value
        // directly would throw.
        _fileList.postValue(list)
        _loadState.postValue(LOAD_STATE_FINISHED)


    }

    private fun isSystemPackage(pkgInfo: PackageInfo): Boolean {
        val appInfo = pkgInfo.applicationInfo
        // Updated system apps keep FLAG_SYSTEM, so they are skipped as well.
        return ((appInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0)
    }

    private fun isFilteredSelfPackage(pkgInfo: PackageInfo): Boolean {
        return pkgInfo.packageName == "com.talletia.storagecleanup"
    }

    private val packageUpdateReceiver = object : BroadcastReceiver() {
        override fun onReceive(con: Context?, intent: Intent?) {
            // A removal broadcast's data URI has the form package:name, so the scheme-specific
            // part is the bare package name; a broadcast without data is ignored.
            val pkgName = intent?.data?.schemeSpecificPart ?: return
            when (intent.action) {
                Intent.ACTION_PACKAGE_REMOVED -> {
                    removePackage(pkgName)
                }
            }
        }
    }

    fun startPackageUpdateReceiver(context: Context) {
        val filter =
            IntentFilter(Intent.ACTION_PACKAGE_REMOVED).apply {
                // Package broadcasts carry package: URIs, so without this scheme the filter would
                // match none of them.
                addDataScheme("package")
            }
        context.registerReceiver(packageUpdateReceiver, filter)
    }

    fun stopPackageUpdateReceiver(context: Context) {
        context.unregisterReceiver(packageUpdateReceiver)
    }

    private fun removePackage(pkgName: String) {
        // viewModelScope runs on the main thread, so value can be set directly; the list is copied
        // and republished only when a row with that name is found, so removing an unlisted app
        // notifies no observer.
        viewModelScope.launch {
            val list = _fileList.value?.toMutableList() ?: mutableListOf()
            list.firstOrNull { it.pkgName == pkgName }?.let {
                list.remove(it)
                _fileList.value = list
            }
        }
    }


}
