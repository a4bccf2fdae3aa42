/*
 * Rejects a registration whose contacts use the mobile number or email of an existing user of type
 * id 1. It gathers every non-blank mobile and email from the contact entry into one set and
 * queries bos_user for users whose phone or email is in that set. It keeps the phones and emails
 * of type-1 users only. It then reports each contact row whose mobile or email is among them.
 */
package kd.scm.adm.opplugin.validator;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @description:注册资料提交校验器
 *
 */
public class AdmSupplierRegSubmitValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity rowDataEntity : this.getDataEntities()) {
            DynamicObject dataEntity = rowDataEntity.getDataEntity();
            DynamicObjectCollection entryLink = dataEntity.getDynamicObjectCollection("entry_link");
            Set<String> phoneAndEmailSet = new HashSet<>(16);
            // Registrations with no contact rows skip both the query and all the checks.
            if(entryLink != null && !entryLink.isEmpty()){
                for (DynamicObject linkrow : entryLink) {
                    String mobile1 = linkrow.getString("mobile1");
                    String email1 = linkrow.getString("email1");
                    if(StringUtils.isNotBlank(mobile1)){
                        phoneAndEmailSet.add(mobile1);
                    }
                    if (StringUtils.isNotBlank(email1)) {
                        phoneAndEmailSet.add(email1);
                    }
                }
                // Both columns are matched against the same merged set. A user is found if either
                // value appears among the contacts' mobiles or emails.
                QFilter qf = new QFilter("phone", "in", phoneAndEmailSet).or("email", "in", phoneAndEmailSet);
                DynamicObjectCollection bosUsers = QueryServiceHelper.query("bos_user", "id,name,phone,email,usertypes.id", new QFilter[]{qf});
                Set<String> phoneSet = new HashSet<>(16);
                Set<String> emailSet = new HashSet<>(16);
                if (bosUsers.size() > 0) {
                    for (DynamicObject row : bosUsers) {
                        long userTypeId = row.getLong("usertypes.id");
                        // Users of any other type id are ignored, so their phones and emails never
                        // cause an error.
                        if (userTypeId != 1L) {
                            continue;
                        }
                        String phone = row.getString("phone");
                        String email = row.getString("email");
                        if (StringUtils.isNotBlank(phone)) {
                            phoneSet.add(phone);
                        }
                        if (StringUtils.isNotBlank(email)) {
                            emailSet.add(email);
                        }

                    }
                }
                // The row number is the 1-based position in the contact entry.
                int row = 1;
                for (DynamicObject linkrow : entryLink) {
                    String mobile1 = linkrow.getString("mobile1");
                    String email1 = linkrow.getString("email1");
                    // The mobile is only compared with type-1 users' phones, and the email only
                    // with their emails, so a single row can raise both errors.
                    if (phoneSet.contains(mobile1)) {
                        this.addErrorMessage(rowDataEntity, ResManager.loadKDString("联系人分录第{0}行手机号为内部人员手机号。", "AdmSupplierRegValidator_0", "scm-adm-opplugin", row));
                    }
                    if (emailSet.contains(email1)) {
                        this.addErrorMessage(rowDataEntity, ResManager.loadKDString("联系人分录第{0}行邮箱为内部人员邮箱。", "AdmSupplierRegValidator_1", "scm-adm-opplugin", row));
                    }
                    row++;
                }
            }

        }


    }



}
