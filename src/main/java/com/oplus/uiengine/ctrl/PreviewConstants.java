/*
 * Collects request codes, result codes, key names, method names, page names and menu state values
 * as plain constants; no logic lives here.
 */
package com.oplus.uiengine.ctrl;

public class PreviewConstants {
    /**
     * Shares the value 1000 with MENU_PROTOCOL_VERSION, so the number alone cannot tell a request
     * code from a protocol version.
     */
    public static final int REQUEST_CODE_INFLATE_VIEW = 1000; // 绑定view请求
    public static final int REQUEST_CODE_MENU_APPLY = 5000; // 菜单项配置
    public static final int MENU_PROTOCOL_VERSION = 1000; // 菜单项通信协议版本
    /**
     * Success is 0, and the three failure codes here are all negative (-1, -404, -400).
     */
    public static final int RESULT_CODE_SUCCESS = 0; // 成功码
    public static final int RESULT_CODE_FAILED = -1; // 失败码
    public static final int RESULT_CODE_NOT_SUPPORT = -404; // 不支持
    public static final int RESULT_CODE_NOT_INIT = -400; // 未初始化
    /**
     * Key under which a result code is stored, next to the request code under KEY_REQUEST_CODE.
     */
    public static final String RESULT_CODE = "resultCode"; // 结果值
    public static final String KEY_REQUEST_CODE = "requestCode"; // 请求值
    public static final String KEY_VAR_NAME = "varName"; // 参数名
    public static final String KEY_VAR_VALUE = "varValue"; // 参数值
    public static final String KEY_VAR_VALUE_OPTIONS = "varValueOptions"; // 下拉框参数选项值
    public static final String KEY_VAR_VALUE_OPTIONS_CLIENT = "varValueOptionsClient"; // 下拉框参数选项值
    public static final String KEY_VAR_FOREGROUND = "varForeground"; // 前景参数名
    public static final String KEY_VAR_BACKGROUND = "varBackground"; // 背景参数名
    public static final String KEY_VAR_VALUE_ORG = "varValueOrg"; // 上次的参数值
    public static final String KEY_VAR_FOREGROUND_ORG = "varForegroundOrg"; // 上次的前景参数名
    public static final String KEY_VAR_BACKGROUND_ORG = "varBackgroundOrg"; // 上次的背景参数名
    /**
     * Key names for output X and Y values, declared without further description.
     */
    public static final String KEY_OUTPUT_X = "outputX";
    public static final String KEY_OUTPUT_Y = "outputY";
    /**
     * The four menu types are the consecutive values 0 to 3.
     */
    public static final int MENU_TYPE_SYS_CONSTANT = 0; // 系统常量
    public static final int MENU_TYPE_IMG_INPUT = 1; // 图片输入
    public static final int MENU_TYPE_IMG_DEPTH_INPUT = 2; // 深度输入
    public static final int MENU_TYPE_BG = 3; // 背景
    public static final String KEY_MENU_PROTOCOL = "menuProtocol"; // 菜单协议参数名
    public static final String KEY_MENU_TYPE = "menuType"; // 菜单类型参数名
    public static final String KEY_SYS_IMG_DEPTH = "sys_img_depth"; // 图像深度
    public static final String KEY_SYS_PREVIEW_MODE = "sys_preview_mode"; // 预览模式
    public static final String KEY_SYS_LAUNCHER_FOLLOWUP = "sys_launcher_followup"; // 桌面跟随功能
    public static final String KEY_SYS_LAUNCHER_BLUR = "sys_launcher_blur"; // 桌面模糊
    public static final String KEY_SYS_EDIT_MODE = "sys_edit_mode"; // 编辑模式
    public static final String KEY_STAT_DATA = "statData"; // 统计数据
    public static final String KEY_MENU_LOCATION = "location"; // 菜单位置
    public static final String KEY_MENU_ID = "menuId"; // 菜单ID参数名
    public static final String KEY_MENU_DATA = "menuData"; // 菜单数据参数名
    public static final String KEY_LOCK_SCREENSHOT_FILEPATH = "lockScreenshot"; // 锁屏截屏文件路径
    // 锁屏方法名
    public static final String METHOD_GET_STAT_INFO = "getStatInfo"; // 获取统计数据
    /**
     * The method name strings equal the names of the methods they stand for, such as "onDestroy".
     */
    public static final String METHOD_ON_DESTROY = "onDestroy"; // onDestroy
    public static final String METHOD_ON_EDIT_APPLY = "onEditApply"; // onEditApply
    public static final String METHOD_ON_EDIT_COMPLETE = "onEditComplete"; // onEditComplete
    public static final String METHOD_REFRESH = "refresh";

    // aod参数值
    public static final String METHOD_AOD2LOCK = "aod2lock";
    public static final String METHOD_AOD = "aod";
    /**
     * Equal to METHOD_LOCK ("lock"), so a string comparison cannot tell the page name from the
     * method name.
     */
    public static final String PAGE_LOCK = "lock";

    // uiengine方法名
    public static final String METHOD_LOCK = "lock"; // 锁屏场景
    public static final String METHOD_LOCK2LAUNCHER = "lock2launcher"; // 解锁动画场景
    /**
     * Equal to PAGE_LAUNCHER ("launcher"), the same overlap as the lock pair.
     */
    public static final String METHOD_LAUNCHER = "launcher"; // 桌面场景
    public static final String METHOD_ON_PAUSE = "onPause"; // onPause
    public static final String METHOD_ON_RESUME = "onResume"; // onResume

    // 统计字段
    public static final String STAT_KEY_OPERATION = "operationHandled";
    public static final String PAGE_LAUNCHER = "launcher";
    /**
     * Menu states are strings ("-1", "1", "0"), not ints, so they must be compared as strings.
     */
    public static final String MENU_NOT_SUPPORT = "-1"; // 不支持
    public static final String MENU_STATE_ON = "1"; // 开
    public static final String MENU_STATE_OFF = "0"; // 关
}
