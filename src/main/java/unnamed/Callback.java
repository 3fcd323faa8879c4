package unnamed;

/**
 * The item picker's confirm action, run by UiHelper when "添加" is pressed.
 */
interface Callback {
   void onConfirm();
}
