// 网易微博 SDK（t4j）的替身：OAuth 版本，不联网。
package t4j;

public enum OAuthVersion {
	V2
}
