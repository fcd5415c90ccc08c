package ralneRia.core;

/**
 * 通用结果回调
 *
 * @param <T> 结果的类型
 */
public interface Callback<T> {

    /**
     * 结果回调
     *
     * @param data 返回的结果数据
     */
    void onSuccess(T data);

    /**
     * 错误码回调
     *
     * @param code 错误码
     */
    void onFailure(int code);
}
