package com.ixdazo.app.booster.scan;

import android.content.Context;

import com.ixdazo.app.booster.clean.model.CleanSummary;
import com.ixdazo.app.booster.common.AppLockList;
import com.ixdazo.app.booster.util.AppTaskUtils;

import java.io.File;

/**
 * 描述： 清理项目进度的百分比
 */
public abstract class ProgressTask {

	/**
	 * Volatile so a cancel from another thread is seen.
	 */
	protected volatile boolean stopped = false;
	protected boolean running = false;

	protected Context context;
	protected CleanHandler handler;
	protected CleanSummary store;

	/**
	 * 构造函数
	 * @param context 上下文句柄
	 * @param handler 扫描处理器
	 */
	public ProgressTask(Context context, CleanHandler handler) {
		this.context = context;
		this.handler = handler;
		store = this.handler.getSummary();
	}

	public abstract void onProgress(int progress);

	/**
	 * 描述： 停止进度
	 */
	public void cancel() {
		stopped = true;
		running = false;
	}

	/**
	 * 描述： 计算当前位置占用的进度
	 * @param units 进度
	 * @param index 当前所在的位置
	 * @param total 总体个数
	 * @return 所在位置占用的进度
	 */
	public static int allocateShare(int units, int index, int total) {
		if (units <= 0 || total <= 0 || index >= total) { return 0; }
		// The last index takes the remainder so all shares add up to units: units=10, total=3
		// gives 3, 3, 4.
		return index >= total - 1 ? units - (index * units / total) : (index + 1) * units / total - index * units / total;
	}

	/**
	 * 
	 * 描述： 分配进度
	 * @param basePath 路径描述
	 * @param filespec 文件集合
	 * @param units 总体需要占用的进度
	 * @return 进度分配的集合
	 */
	public static int[] distributeProgress(String basePath, String[] filespec, int units) {

		if (filespec == null || filespec.length < 1) { return null; }

		if (units == 0) { return null; }

		int[] share = new int[filespec.length];

		// A single entry gets all units without touching the file system.
		if (filespec.length == 1) {
			share[0] = units;
			return share;
		}

		int total = 0;
		for (int i = 0; i < filespec.length; i++) {
			File file;
			if (basePath == null) {
				file = new File(filespec[i]);
			} else {
				file = new File(basePath, filespec[i]);
			}
			if (file.exists()) {
				if (file.isDirectory()) {
					String[] files = file.list();
					if (files != null && files.length > 0) {
						share[i] = files.length;
						total += share[i];
					} else {
						// An empty or unlistable directory still weighs 1.
						share[i] = 1;
						total += 1;
					}
				} else {
					share[i] = 1;
					total += 1;
				}
			} else {
				// A missing path weighs nothing before scaling.
				share[i] = 0;
			}
		}

		int total2 = 0;
		for (int i = 0; i < filespec.length - 1; i++) {
			// With every path missing, total is 0 and every share but the last stays 0.
			share[i] = total == 0 ? 0 : share[i] * units / total;
			total2 += share[i];
		}
		// The last entry takes the remainder, even for a missing path, so the shares always sum to
		// units: counts 2,1,1 with units=100 give 50, 25, 25.
		share[filespec.length - 1] = units - total2;

		return share;
	}

	/**
	 * 描述： 判断是否正在做
	 * @return 正在处理是返回 true, 否则返回 false
	 */
	public boolean isRunning() {
		return running;
	}

	/**
	 * 判断对应应用是否应跳过清理
	 * @param pkgname
	 * @param uid
	 * @return true:不能被清理
	 */
	public boolean isSkippable(String pkgname, int uid) {
		AppTaskUtils utils = AppTaskUtils.getInstance(context);
		
		// Reload first so the checks below read current data.
		if (utils.isRunningMapEmpty()) {
			utils.refreshRunningTypes();
		}
		
		if (!AppTaskUtils.isKillable(pkgname, uid)) {
			return true;
		}
		
		if(AppLockList.getInstance(context).isLocked(pkgname))
			return true;
		
		if(utils.getRunType(pkgname) == 1){
			return true;
		}

		return false;
	}
}
