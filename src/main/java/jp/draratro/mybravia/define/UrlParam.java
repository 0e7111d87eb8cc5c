package jp.draratro.mybravia.define;

/**
 * URLのパラメータの定義。
 */
public class UrlParam {
}
