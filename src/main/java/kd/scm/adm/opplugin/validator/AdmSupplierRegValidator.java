/*
 * Validates supplier registrations with the shared registration checks. It can also check linked
 * user information, and then gives extension plugins a say. Errors from the shared checks are
 * added as one message. Each plugin registered for the extension point gets the supplier id until
 * one reports failure. That plugin's message then becomes an error on the entity.
 */
package kd.scm.adm.opplugin.validator;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.extplugin.PluginProxy;
import kd.scm.common.task.SupChgFilterDefService;
import kd.scm.common.util.SrmCommonValidator;
import kd.scm.common.validators.DealErrorInfoValidator;
import kd.sdk.scm.common.extpoint.ISupChgFilterService;

/**
 * @description:注册资料校验器
 *
 */
public class AdmSupplierRegValidator extends DealErrorInfoValidator {
    /**
     * Chosen when the validator is built; it decides whether the linked-user checks run.
     */
    private boolean validateIsSystemUser = false;

    public AdmSupplierRegValidator(boolean validateIsSystemUser) {
        this.validateIsSystemUser = validateIsSystemUser;
    }

    @Override
    public Set<String> preparePropertys() {
        Set<String> pros = super.preparePropertys();
        pros.add("country");
        pros.add("dunsnumber");
        pros.add("type");
        pros.add("idcard");
        pros.add("entry_link.seq");
        pros.add("entry_bank.seq");
        return pros;
    }

    @Override
    public void validate() {
        for (ExtendedDataEntity rowDataEntity : this.getDataEntities()) {
            Map<String, Object> resultMap = SrmCommonValidator.supRegValidator(rowDataEntity);
            if (validateIsSystemUser) {
                // This writes into the same result map, so its outcome is reported together with
                // the shared registration check below.
                SrmCommonValidator.validateLinkUserInfo(rowDataEntity, resultMap);
            }
            if (!(Boolean) resultMap.get("succed")) {
                super.addErrorMessage(rowDataEntity, String.valueOf(resultMap.get("message")));
            }
            //扩展插件自定义校验
            DynamicObject dataEntity = rowDataEntity.getDataEntity();
            Object pkValue = dataEntity.getPkValue();
            // The primary key must be a numeric string, because it is parsed into the long id
            // given to the plugins.
            long supId = Long.parseLong(pkValue.toString());
            Map<String, Object> result =  null;
            // The plugins come from the named extension point, and SupChgFilterDefService is
            // supplied as the default implementation.
            PluginProxy<ISupChgFilterService> pluginProxy = PluginProxy.create(new SupChgFilterDefService(), ISupChgFilterService.class, "SCM_SRM_SRMSUPCHGFILTERSERVICE_EXT", null);
            List<ISupChgFilterService> plugins = pluginProxy.getPlugins();
            if (plugins != null && !plugins.isEmpty()) {
                for (ISupChgFilterService srmSupChgFilterService : plugins) {
                    result  = srmSupChgFilterService.supplierChgFilter(supId);
                    // The loop stops at the first failing result. If none fails, result holds the
                    // last plugin's result, and a null result is skipped.
                    if (result != null && !(boolean) result.get("success")) break;
                }
            }
            if(result != null){
                // A plugin result must carry a boolean "success" and, on failure, a "message".
                if(!(boolean)result.get("success")){
                    super.addErrorMessage(rowDataEntity, result.get("message").toString());
                    continue;
                }
            }
        }


    }



}
