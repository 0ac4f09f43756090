package com.garnonia.mo.client.pattern;

/**
 * 修改手势密码前确认原手势：与关闭手势密码的确认界面相同，验证通过后以RESULT_OK返回，
 * 由调用者接着打开SettingChooseLockPattern。
 */
public class ModifyConfirmLockPattern extends CloseConfirmLockPattern {

}
