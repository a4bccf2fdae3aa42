/*
 * Checks the attachment entry of each submitted entity. A row fails if it is mandatory but has no
 * attachments. It also fails if it has attachments but is neither long-term valid nor dated.
 */
package kd.scm.adm.opplugin.validator;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

public final class AdmQuestionsSubmitValidator extends AbstractValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        DynamicObjectCollection attachentry;
        boolean mustprovide;
        boolean longterm;
        Date attdateto;
        DynamicObjectCollection supqualificationatt;
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject data = dataEntity.getDataEntity();
            attachentry = data.getDynamicObjectCollection("attachentry");
            // The row number counts positions in the collection, starting at 1; it is not taken
            // from a seq field.
            int row = 1;
            for (DynamicObject attachEntryRow : attachentry) {
                mustprovide = attachEntryRow.getBoolean("mustprovide");
                supqualificationatt = attachEntryRow.getDynamicObjectCollection("supqualificationatt");
                // This calls isEmpty with no null check, so the collection must be present on
                // every row.
                if (mustprovide && supqualificationatt.isEmpty()) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("附件信息分录中第{0}行附件必须提供。", "AdmQuestionsSubmitValidator_0", "scm-adm-opplugin", row));
                }

                longterm = attachEntryRow.getBoolean("longterm");
                attdateto = attachEntryRow.getDate("attdateto");
                // The expiry rule applies to any row that has attachments, mandatory or not. An
                // empty row never triggers it.
                if (!supqualificationatt.isEmpty() && !longterm && attdateto == null) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("附件信息分录中第{0}行，需要填写到期日期或标记长期有效。", "AdmQuestionsSubmitValidator_1", "scm-adm-opplugin", row));
                }
                row++;
            }
        }
    }
}
