/*
 * Runs one operation on all bills of one entity from a JSON data file, playing the host's part end
 * to end. load clears the shared static store and refills it, with value turning JSON into
 * records, entry rows, dates and numbers. run then makes the plugin or validator by reflection and
 * lets each validator check the bills still valid. Only for the bills left does it run the before
 * hook, the save, and the end and after hooks. main prints the messages and then the whole store.
 */
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * The start: does the host's part of running one operation on the bills of a data file.
 * OperationExample &lt;plugin or validator class&gt; &lt;entity&gt; &lt;operation key&gt; &lt;data.json&gt; [name=value ...]
 */
public class OperationExample {
	public static void main(String[] args) throws Exception {
		run(args).forEach(System.out::println);
		// Records are written through their value maps, so references and entry rows print as
		// nested JSON objects and dates print as yyyy-MM-dd HH:mm:ss.
		System.out.println(new GsonBuilder().setPrettyPrinting().setDateFormat("yyyy-MM-dd HH:mm:ss")
				.registerTypeAdapter(DynamicObject.class, (JsonSerializer<DynamicObject>) (o, type, context) -> context.serialize(o.getValues()))
				.create().toJson(BusinessDataServiceHelper.STORE));
	}

	/**
	 * Runs the operation; gives each validation error with its bill id, then the cancel message.
	 */
	public static List<String> run(String... args) throws Exception {
		load(args[3]);
		Object instance = Class.forName(args[0]).getDeclaredConstructor().newInstance();
		// A class that is not a plugin gets an empty anonymous plugin, so the hooks below can be
		// called the same way for a validator class.
		AbstractOperationServicePlugIn plugin = instance instanceof AbstractOperationServicePlugIn ? (AbstractOperationServicePlugIn) instance : new AbstractOperationServicePlugIn() {};
		for (String option : Arrays.copyOfRange(args, 4, args.length)) {
			// Each option splits at the first '=' only, so "a=b=c" sets a to "b=c"; an option
			// without '=' throws ArrayIndexOutOfBoundsException.
			plugin.getOption().setVariableValue(option.split("=", 2)[0], option.split("=", 2)[1]);
		}
		// An entity absent from the file gives no ids and no bills, so valid starts empty and run
		// returns before any transaction hook.
		Object[] ids = BusinessDataServiceHelper.STORE.getOrDefault(args[1], Collections.emptyMap()).keySet().toArray();
		DynamicObject[] bills = BusinessDataServiceHelper.load(ids, EntityMetadataCache.getDataEntityType(args[1]));
		plugin.onPreparePropertys(new PreparePropertysEventArgs());
		AddValidatorsEventArgs validatorArgs = new AddValidatorsEventArgs(bills);
		plugin.onAddValidators(validatorArgs);
		// A validator class is added after the plugin's own validators, so it runs last and sees
		// only the bills they passed.
		if (instance instanceof AbstractValidator) {
			validatorArgs.addValidator((AbstractValidator) instance);
		}
		List<ExtendedDataEntity> valid = Arrays.stream(bills).map(ExtendedDataEntity::new).collect(Collectors.toList());
		List<String> messages = new ArrayList<>();
		for (AbstractValidator validator : validatorArgs.getValidators()) {
			// Each validator gets a fresh array of the bills still valid, so a bill refused
			// earlier is not checked again. The same wrappers key its error map, which lets
			// removeAll drop the refused ones.
			validator.setDataEntities(valid.toArray(new ExtendedDataEntity[0]));
			validator.validate();
			validator.getErrors().forEach((bill, errors) -> errors.forEach(error -> messages.add(bill.getDataEntity().getPkValue() + ": " + error)));
			valid.removeAll(validator.getErrors().keySet());
		}
		if (valid.isEmpty()) {
			return messages;
		}
		BeforeOperationArgs before = new BeforeOperationArgs(args[2], valid);
		plugin.beforeExecuteOperationTransaction(before);
		// A cancel adds its message with no bill id and stops before saving, so bills the plugin
		// did not object to are not saved either.
		if (before.isCancel()) {
			messages.add(before.getCancelMessage());
			return messages;
		}
		SaveServiceHelper.save(before.getDataEntities());
		// The end and after hooks get valid, the list first given to the before-args.
		plugin.endOperationTransaction(new EndOperationTransactionArgs(args[2], valid));
		plugin.afterExecuteOperationTransaction(new AfterOperationArgs(args[2], valid));
		return messages;
	}

	/**
	 * Fills the data store from a data file: entity name to an array of records, plus "userId".
	 */
	public static void load(String path) throws IOException {
		BusinessDataServiceHelper.STORE.clear();
		// Gson's parseString is lenient, so unquoted keys and single-quoted strings are accepted.
		String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
		for (Map.Entry<String, JsonElement> entity : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
			// userId sets the request's user instead of naming an entity; its value is read as a
			// string, so 42 becomes "42".
			if ("userId".equals(entity.getKey())) {
				RequestContext.get().setUserId(entity.getValue().getAsString());
				continue;
			}
			DynamicObjectType type = EntityMetadataCache.getDataEntityType(entity.getKey());
			// Every other value must be an array of JSON objects, and each one is saved as a
			// record of that entity's type.
			for (JsonElement record : entity.getValue().getAsJsonArray()) {
				SaveServiceHelper.save(new DynamicObject[] {(DynamicObject) value(record, type)});
			}
		}
	}

	/**
	 * Nested objects are references or entry rows, arrays are entries, "yyyy-MM-dd" strings are dates.
	 */
	private static Object value(JsonElement json, DynamicObjectType type) {
		// Only a top-level record gets the entity type; nested references and entry rows are built
		// with a null type.
		if (json.isJsonObject()) {
			DynamicObject object = new DynamicObject(type);
			json.getAsJsonObject().entrySet().forEach(field -> object.set(field.getKey(), value(field.getValue(), null)));
			return object;
		}
		if (json.isJsonArray()) {
			DynamicObjectCollection rows = new DynamicObjectCollection();
			json.getAsJsonArray().forEach(row -> rows.add((DynamicObject) value(row, null)));
			return rows;
		}
		if (json.isJsonNull()) {
			return null;
		}
		JsonPrimitive primitive = json.getAsJsonPrimitive();
		if (primitive.isBoolean()) {
			return primitive.getAsBoolean();
		}
		if (primitive.isNumber()) {
			BigDecimal number = primitive.getAsBigDecimal();
			// Whole numbers become Long and others stay BigDecimal: 10 has scale 0 and gives 10L,
			// while 60.5 has scale 1 and stays BigDecimal.
			return number.scale() <= 0 ? (Object) number.longValueExact() : number;
		}
		String text = primitive.getAsString();
		// Only an exact yyyy-MM-dd string becomes a Date, at midnight in the system zone.
		// 2026-13-01 matches the pattern but makes LocalDate.parse throw, and any other string
		// stays text.
		return text.matches("\\d{4}-\\d{2}-\\d{2}") ? Date.from(LocalDate.parse(text).atStartOfDay(ZoneId.systemDefault()).toInstant()) : text;
	}
}
