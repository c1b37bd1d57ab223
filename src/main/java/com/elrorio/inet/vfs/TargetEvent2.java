/*
 * Account event that pairs its source file with a second, required file, target2. It is delivered
 * to a TargetEventHandler through onFileRename.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class TargetEvent2 extends AccountEvent {

    private final VirtualFile target2;

    public TargetEvent2(EventContext ctx, Account account, VirtualFile source, VirtualFile target2, boolean enabled) {
        super(ctx, account, source, enabled);
        // Only target2 is null-checked here; the source goes to AccountEvent without a check in
        // this class.
        Assert.notNull(target2);
        this.target2 = target2;
    }

    public VirtualFile getTarget2() {
        return target2;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((TargetEventHandler) eventHandler).onFileRename(this);
    }
}
