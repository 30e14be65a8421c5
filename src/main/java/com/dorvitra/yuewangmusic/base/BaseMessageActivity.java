package com.dorvitra.yuewangmusic.base;

/**
 * Base of the gift, specialty and music-preference screens; they use only BaseActivity's members.
 */
public class BaseMessageActivity extends BaseActivity {
}
