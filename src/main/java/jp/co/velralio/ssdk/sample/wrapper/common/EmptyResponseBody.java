package jp.co.velralio.ssdk.sample.wrapper.common;

/**
 * The body of a response whose entity is not read.
 */
public class EmptyResponseBody implements ResponseBody {
}
