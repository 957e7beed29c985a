package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

/**
 * The scanner's authentication restriction; it holds the same values as the copy one.
 */
public class AuthRestriction extends jp.co.velralio.ssdk.sample.wrapper.rws.service.copy.AuthRestriction {
}
