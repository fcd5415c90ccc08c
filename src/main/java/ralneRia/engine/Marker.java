package ralneRia.engine;

/**
 * 标记接口
 */
public interface Marker {
}
