/*
 * A typed request builder whose equality is limited to its own class.
 */
package ralneRia.request;

import com.bumptech.glide.k;

/**
 * 带类型的请求构建器，只与同类实例比较相等.
 *
 * @param <TranscodeType> 本次加载交付的资源类型
 */
public final class TypedRequestBuilder<TranscodeType> extends k<TypedRequestBuilder<TranscodeType>, TranscodeType> {

    @Override
    public boolean equals(Object o) {
        // Requires the same class as well as superclass equality. hashCode stays the superclass's,
        // so equal objects still hash alike.
        return o instanceof TypedRequestBuilder && super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
