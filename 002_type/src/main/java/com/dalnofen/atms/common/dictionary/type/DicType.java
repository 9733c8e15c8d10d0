/*
 * Maps each dictionary category to a short string code and back. Lookup by code scans the
 * constants in declaration order and falls back to NO_MATCHING_TYPE rather than returning null or
 * throwing. value(), getValue() and toString() all return the same code.
 */
package com.dalnofen.atms.common.dictionary.type;

public enum DicType {

    /**
     * Fallback returned by valuesOf on a miss; passing "404" also yields it, but without the error
     * message.
     */
    NO_MATCHING_TYPE("404"),//没有匹配的类型

    STOVE_TYPE("stove"),

    /* 单位类别 */
    UNIT_TYPE("dwlb"),

    /* 环保设施类型 */
    PS_PROTECT_TYPE("gyqywrzlxmlx"),

    /* 固体废物处置方式 */
    SOLID_DISPOSE("gfczfs"),

    /* 废气处理方法 */
    GAS_DISPOSE("fqclbf"),

    /* 废水处理方法 */
    WATER_DISPOSE("fsclff"),

    /* 噪声源性质 */
    NOISE_SOURCE("zsyxz"),

    /* 固体废物类型 */
    SOLID_TYPE("gflx"),

    /* 废气排放规律 */
    GAS_DISCHARGE("fqpfgl"),

    /* 锅炉自身脱硫 */
    STOVE_SELF_BSF("glbt"),

    /* 锅炉燃烧除尘 */
    STOVE_BURN_BSF("rsfs"),

    /* 燃料品种 */
    STOVE_FUEL_BSF("rlpz"),

    /* 锅炉类型 */
    BOILER_TYPE("gllx"),

    /* 污染物种类 */
    MONITOR_TYPE("monitype"),

    /* 控制区类型 */
    ADMS_REGiON("admsregion"),

    /* 雨水排放系统 */
    DRAINAGE_SYS("drainsys"),

    /* 行业类别 */
    INDUSTRY("industry"),

    /* 企业类型 */
    EP_TYPE("entertype"),

    /* 隶属关系 */
    BELONG("belong"),

    /* 工业园区分类 */
    INDUS_PARK("inspark"),

    /* 管理类别 */
    REG_TYPE("regtype"),

    /* 排污单位资质 */
    APTITUDE("aptitude"),

    /* 环保在线监测类型 */
    PSM_MONITORTYPE("psmtype"),

    /* 污染物关注程度 */
    CONCERN_EXTENT("concernextent"),

    /* 环保在线监测规模 */
    PSM_SCALE("psmscale"),

    /* 单位级别 */
    UNIT_CATEGORY("unitcate"),

    /* 在线检测设备责任单位 */
    PSM_PROTECT_ORG("psmorg"),

    /* 货币类型 */
    CURRENCY_TYPE("currencytype"),

    /* 污染物综合污染指数分级 */
    WP_LEVEL("wplevel"),

    /* 海水功能区分级 */
    SEA_FUNCLEVEL("seafunclev"),

    /* 噪声功能区分级 */
    NOISE_FUNCLEVEL("noisefunclev"),

    /* 水功能区分级 */
    WATER_FUNCLEVEL("waterfunclev"),

    /* 空气污染分级 */
    AIR_QUALITYLEVEL("airfunclev");

    /**
     * Final code, set once per constant by the constructor.
     */
    private final String value;

    DicType(String value) {
        this.value = value;
    }

    public String value() {
        return this.value;
    }

    /**
     * Match is exact and case-sensitive, so "Stove" does not find STOVE_TYPE. A null argument is
     * safe here because equals(null) returns false, so null reaches the fallback.
     */
    public static DicType valuesOf(String type) {
        for (DicType dicType : DicType.values()) {
            if (dicType.value.equals(type)) {
                return dicType;
            }
        }
        // Printed on every miss, including null input.
        System.err.println("No matching constant for [" + type + "]");
        return NO_MATCHING_TYPE;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
