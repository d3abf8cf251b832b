/*
 * Scores a list of IP models in three steps: it zeroes each model's grade, lets every activated
 * plugin adjust the grades in the order they were registered, then sorts the list in place by
 * descending grade. The caller's list is reordered directly, and no new list is returned. The
 * static per-plugin score values are public and mutable, and this class does not read them itself.
 */
package com.netease.httpdns.score.plugin;

import com.netease.httpdns.module.IPModel;
import com.netease.httpdns.score.plugin.impl.ErrorNumPlugin;
import com.netease.httpdns.score.plugin.impl.PriorityPlugin;
import com.netease.httpdns.score.plugin.impl.SpeedTestPlugin;
import com.netease.httpdns.score.plugin.impl.SuccessNumPlugin;
import com.netease.httpdns.score.plugin.impl.SuccessTimePlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PluginManager {

    /**
     * Registration order in the constructor is execution order, so a later plugin sees the grades
     * left by earlier ones.
     */
    private List<IPlugin> mPlugins = new ArrayList<IPlugin>();

    public static float sErrorNumPluginScore = 10.0f;
    public static float sPriorityPluginScore = 60.0f;
    public static float sSpeedTestPluginScore = 40.0f;
    public static float sSuccessNumPluginScore = 10.0f;
    public static float sSuccessTimePluginScore = 10.0f;

    public PluginManager() {
        mPlugins.add(new ErrorNumPlugin());
        mPlugins.add(new PriorityPlugin());
        mPlugins.add(new SpeedTestPlugin());
        mPlugins.add(new SuccessNumPlugin());
        mPlugins.add(new SuccessTimePlugin());
    }

    private void resetGrade(List<IPModel> models) {
        for (IPModel model : models) {
            if (model == null) {
                continue;
            }
            // Grades start from zero on each run, so scores from a previous run never carry over.
            model.grade = 0;
        }
    }

    private void sortIPModel(List<IPModel> models) {
        Collections.sort(models, new Comparator<IPModel>() {
            @Override
            public int compare(IPModel obj1, IPModel obj2) {
                // The reversed arguments give descending order, so grades 3.0 and 7.5 sort as 7.5
                // then 3.0. Collections.sort is stable, so models with equal grades keep their
                // prior relative order.
                return Float.compare(obj2.grade, obj1.grade);
            }
        });
    }

    public void run(List<IPModel> models) {
        if (models == null || models.isEmpty()) {
            return;
        }

        // 重置一次grade
        resetGrade(models);

        // 执行所有启用的插件
        for (IPlugin plugin : mPlugins) {
            // A plugin that is not activated leaves every grade untouched.
            if (plugin.isActivated()) {
                plugin.run(models);
            }
        }

        // 最后整体排序一次
        sortIPModel(models);
    }

}
