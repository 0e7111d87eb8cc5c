package jp.draratro.mybravia.define;

/**
 * APIの定義。
 */
public class Api {
}
