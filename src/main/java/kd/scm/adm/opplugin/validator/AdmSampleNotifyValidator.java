/*
 * Runs the shared sample-date check on each entity's sample entry, with arrivaldate as the field
 * to check. Any failure is split into one error per message line.
 */
package kd.scm.adm.opplugin.validator;

import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.scm.common.util.SrmCommonValidator;

/**
 * 样品分录日期大小的校验器
 */
public class AdmSampleNotifyValidator extends AbstractValidator {

    @Override
    public Set<String> preparePropertys() {
        // Adds the header and entry fields to the loaded set so the shared validator has them.
        Set<String> fieldKeys = super.preparePropertys();
        fieldKeys.add("cfmstatus");
        fieldKeys.add("cfm");
        fieldKeys.add("cfmdate");
        fieldKeys.add("supplier");
        fieldKeys.add("aptitudeno");
        fieldKeys.add("entryentity.senddate");
        fieldKeys.add("entryentity.arrivaldate");
        fieldKeys.add("entryentity.testdate");
        fieldKeys.add("entryentity.material");
        fieldKeys.add("entryentity.sendqty");
        return fieldKeys;
    }

    @Override
    public void validate() {
        for (ExtendedDataEntity rowDataEntity : this.getDataEntities()) {
            DynamicObjectCollection rows = rowDataEntity.getDataEntity().getDynamicObjectCollection("entryentity");
            Map<String, Object> resultMap = SrmCommonValidator.sampleDateValidator(rows,"arrivaldate");
            // The result map is expected to hold a Boolean under "succed" and a message under
            // "message".
            if(!(Boolean) resultMap.get("succed")){
                // The shared validator returns all its failures as one newline-separated string.
                // Splitting it turns each line into a separate error on this entity.
                String[] messages = resultMap.get("message").toString().split("\n");
                Stream.of(messages)
                        .forEach(message -> addErrorMessage(rowDataEntity,message));
            }
        }
    }
}
