/*
 * Holds one device test result as a mutable bean of text fields, with accessors and both
 * constructors generated by Lombok rather than written here.
 */
package com.bravefen.client.ims.lenshookeDevice.bo;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The all-args constructor takes every field in declaration order, so adding, removing or
 * reordering a field changes its parameter list and breaks any positional caller.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class LenshookeDeviceResultResponse {
    //测试结果输出
    private String label;//:"标签",

    /**
     * Lombok keeps underscores in accessor names, giving getDevice_series and setDevice_series, so
     * renaming a field renames its accessors too.
     */
    private String device_series;//"设备型号",

    private String timestamp;//"检测时间",

    private String test_time;//测试时间

    private String system_version;//系统版本//通用信息

    private String cassetteType_testMode;//"卡片类型_测试模式",

    /**
     * Numeric-looking values such as ph and concentration are stored as String, so this class does
     * no parsing, unit handling or range checking and callers must convert them.
     */
    private String ph;

    private String concentration;

    private String cluster_symbol;

    private String semen_drift;

    private String total_morphology;

    private String pr_np;

    private String pr;

    private String np;

    private String immotility;

    private String motile;

    private String local_motile;

    private String vap_mean;

    private String vsl_mean;

    private String vcl_mean;

    private String vap_0_5;

    private String vap_5_15;

    private String vap_15_25;

    private String vap_25_35;

    private String vap_35_45;

    private String vap_45_max;

    private String vsl_0_5;

    private String vsl_5_15;

    private String vsl_15_25;

    private String vsl_25_35;

    private String vsl_35_45;

    private String vsl_45_max;

    private String lin_mean;

    private String str_mean;

    private String wob_mean;

    private String str_0_10;

    private String str_10_20;

    private String str_20_30;

    private String str_30_40;

    private String str_40_50;

    private String str_50_60;

    private String str_60_70;

    private String str_70_80;

    private String str_80_90;

    private String str_90_100;

    private String alh_mean;

    private String bcf_mean;

    private String alh_0_2;

    private String alh_2_4;

    private String alh_4_6;

    private String alh_6_8;

    private String alh_8_10;

    private String alh_10_12;

    private String alh_12_max;

    private String head_length_mean;

    private String head_width_mean;

    private String head_perimeter_mean;

    private String head_area_mean;

    private String tail_length_mean;

    private String head_length_abnormal_ratio;

    private String head_width_abnormal_ratio;

    private String head_perimeter_abnormal_ratio;

    private String head_area_abnormal_ratio;

    private String tail_length_abnormal_ratio;

    private String volume;

    private String color;

    private String liquefaction;

    private String total_sperm;

    /**
     * As the last declared field, record_code is the final parameter of the all-args constructor.
     */
    private String record_code;
}
