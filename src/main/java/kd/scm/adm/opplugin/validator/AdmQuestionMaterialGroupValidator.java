/*
 * Checks the attachment details entry and the category qualification entry of each entity
 * separately. It only checks rows marked as mandatory. Such a row fails if it has no supplier
 * attachments, or if it is not long-term valid and has no expiry date. Each failure adds its own
 * message, quoting the row's seq field. One row can therefore produce two errors.
 */
package kd.scm.adm.opplugin.validator;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

public class AdmQuestionMaterialGroupValidator extends AbstractValidator {
    @Override
    public Set<String> preparePropertys() {
        // Adds the entry fields read in validate to the base set so they are loaded. Fields that
        // are loaded but never read here are harmless extras.
        Set<String> fieldKeys = super.preparePropertys();
        fieldKeys.add("attachentry.mustprovide");
        fieldKeys.add("attachentry.supqualificationatt");
        fieldKeys.add("attachentry.longterm");
        fieldKeys.add("attachentry.attdateto");
        fieldKeys.add("attachentry.seq");
        fieldKeys.add("materialclassattentry.clsmustsupply");
        fieldKeys.add("materialclassattentry.clssupqualificationatt");
        fieldKeys.add("materialclassattentry.clslongterm");
        fieldKeys.add("materialclassattentry.clsattdateto");
        fieldKeys.add("materialclassattentry.materialclass");
        fieldKeys.add("attachentry.qualificationtype");
        fieldKeys.add("attachentry.clsqualificationtype");
        fieldKeys.add("materialclassattentry.seq");
        return fieldKeys;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            DynamicObjectCollection attachentry = dataEntity.getDynamicObjectCollection("attachentry");
            String msg;
            int seq;
            for (DynamicObject row : attachentry) {
                // The message quotes the row's stored seq value, not its position in the
                // collection.
                seq = row.getInt("seq");
                if (row.getBoolean("mustprovide")) {
                    //必须上传才需要选择业务文件
                    DynamicObjectCollection supqualificationatt = row.getDynamicObjectCollection("supqualificationatt");
                    // A null collection and an empty one are both treated as missing attachments.
                    if (null == supqualificationatt || supqualificationatt.size() == 0) {
                        msg = ResManager.loadKDString("附件详情分录第{0}行，供应商附件不能为空。", "AdmQuestionMaterialGroupValidator_0", "scm-adm-opplugin", seq);
                        this.addErrorMessage(extendedDataEntity, msg);
                    }
                    // The expiry date is only required when the long-term flag is off. A row with
                    // longterm checked passes even with no attdateto.
                    if (!row.getBoolean("longterm") && null == row.get("attdateto")) {
                        msg = ResManager.loadKDString("附件详情分录第{0}行，长期有效未勾选的情况下，到期日期必须有值。", "AdmQuestionMaterialGroupValidator_1", "scm-adm-opplugin", seq);
                        this.addErrorMessage(extendedDataEntity, msg);
                    }
                }
            }
            // The category rows follow the same two rules, using the cls-prefixed field names.
            DynamicObjectCollection materialclassattentry = dataEntity.getDynamicObjectCollection("materialclassattentry");
            for (DynamicObject row : materialclassattentry) {
                seq = row.getInt("seq");
                if (row.getBoolean("clsmustsupply")) {
                    //必须上传才需要选择业务文件
                    DynamicObjectCollection supqualificationatt = row.getDynamicObjectCollection("clssupqualificationatt");
                    if (null == supqualificationatt || supqualificationatt.size() == 0) {
                        msg = ResManager.loadKDString("品类资质详情分录第{0}行，供应商附件不能为空。", "AdmQuestionMaterialGroupValidator_2", "scm-adm-opplugin", seq);
                        this.addErrorMessage(extendedDataEntity, msg);
                    }
                    if (!row.getBoolean("clslongterm") && null == row.get("clsattdateto")) {
                        msg = ResManager.loadKDString("品类资质详情分录第{0}行，长期有效未勾选的情况下，到期日期必须有值。", "AdmQuestionMaterialGroupValidator_3", "scm-adm-opplugin", seq);
                        this.addErrorMessage(extendedDataEntity, msg);
                    }
                }
            }
        }
    }
}
