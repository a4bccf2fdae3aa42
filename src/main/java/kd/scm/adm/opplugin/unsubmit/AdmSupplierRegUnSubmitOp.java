/*
 * Lets a supplier withdraw a submitted registration only when no one else holds the registration's
 * modify lock. The lock is taken and released at once, so it is only a check. After the
 * transaction, the withdrawn entities are passed to SupplierUtil to set their RFI-confirmed flag
 * to N. A failure in that update is logged and does not undo the withdrawal.
 */
package kd.scm.adm.opplugin.unsubmit;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.form.operate.MutexHelper;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.enums.IssuerfiHaveConfirmEnum;
import kd.scm.common.util.SupplierUtil;

public class AdmSupplierRegUnSubmitOp extends AbstractOperationServicePlugIn {


    private Log log = LogFactory.getLog(getClass());
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // Adds issuerfiid to the loaded fields so the entities later passed to
        // SupplierUtil.setIssuerfiHaveconfirm carry it.
        fieldKeys.add("issuerfiid");
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        for (DynamicObject dataEntity : e.getDataEntities()) {
            StringBuilder errMsg = new StringBuilder(ResManager.loadKDString("获取网络互斥失败。", "AdmSupplierRegUnSubmitOp_0", "scm-srm-formplugin"));
            // If the modify mutex on this registration's key cannot be acquired, another session
            // holds it, and the withdrawal is refused.
            boolean requireSuccess = MutexHelper.require("srm_supplierreg", dataEntity.getPkValue(), "modify", errMsg);
            if (!requireSuccess) {
                e.setCancelMessage(ResManager.loadKDString("采购方正在对资料进行审批，无法撤回。", "AdmSupplierRegUnSubmitOp_1", "scm-srm-formplugin"));
                e.setCancel(true);
                // The first locked entity cancels the whole batch. Entities checked before it have
                // already had their probe locks released.
                return;
            } else {
                // The lock is dropped right away, so it is not held while the operation runs.
                MutexHelper.release("srm_supplierreg", "modify", dataEntity.getPkValue().toString());
            }
        }
    }
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        try {
            SupplierUtil.setIssuerfiHaveconfirm(dataEntities, IssuerfiHaveConfirmEnum.N.getNumber());
        }catch (Exception ex){
            this.log.error("填写注册资料反写设置发放rfi是否回应失败" + ex.getMessage());
        }
    }
}
