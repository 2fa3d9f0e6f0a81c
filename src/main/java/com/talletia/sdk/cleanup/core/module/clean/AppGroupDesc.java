package com.talletia.sdk.cleanup.core.module.clean;

/**
 * 应用分组信息
 *
 *
 */
public class AppGroupDesc {
	/**
	 * Plain data holder with public fields and no checks; unset fields stay 0, null or false.
	 */
	public int mType; // 分组类型
    public int mGroupId; // 分组ID
    public String mTitle; // 分组名称(标题)
    public String mDesc; // 分组文件描述
    public boolean mShowPhoto; // 应用清理界面，分组中是否要显示图片展开
}
