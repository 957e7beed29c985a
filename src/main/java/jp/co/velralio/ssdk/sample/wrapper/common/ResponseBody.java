package jp.co.velralio.ssdk.sample.wrapper.common;

/**
 * Marks the classes that hold a decoded response entity.
 */
public interface ResponseBody {
}
