package com.lorlabex.privacy.impl.view;

/**
 * Base of the exit pop-ups that ask the user before the game closes: the local pop-up's
 * title, message and two buttons with their listeners.
 */
public class GlobalExitAppPopView extends KGLocalPrivacyPopView {
}
