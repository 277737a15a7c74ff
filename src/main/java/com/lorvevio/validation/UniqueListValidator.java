/*
 * Bean Validation check that fails when another stored record already holds the same value in any
 * field listed by the UniqueList annotation. initialize keeps the annotation's Unique entries,
 * then isValid reads each field and its id field from the object by reflection. It queries MongoDB
 * or JPA for a match that is not the record itself, and adds one violation on that field per
 * match. The database is chosen per call from the configured type and whether a MongoTemplate bean
 * exists.
 */
package com.lorvevio.validation;

import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;
import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;
import jakarta.validation.ValidationException;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Component;

@Component
public class UniqueListValidator implements ConstraintValidator<UniqueList, Object> {

    @PersistenceContext
    private EntityManager entityManager;

    @Autowired(required = false)
    private MongoTemplate mongoTemplate;

    /**
     * Falls back to "sql" when the property is absent, which sends every check down the JPA
     * branch.
     */
    @Value("${app.db.type:sql}")
    private String dbType;

    /**
     * Set by initialize, which the validation framework calls before isValid.
     */
    private Unique[] uniqueConstraints;

    @Override
    public void initialize(UniqueList uniqueList) {
        this.uniqueConstraints = uniqueList.value();
    }

    @Override
    public boolean isValid(Object obj, ConstraintValidatorContext context) {
        try {
            // obj null thì coi là hợp lệ
            if (obj == null) {
                return true;
            }
            // Keyed by field name, so a field listed twice is checked once.
            Set<String> processedFields = new HashSet<>();
            // Once false it stays false, but the loop goes on so every duplicated field gets its
            // own violation.
            boolean isValid = true;

            Class<?> objClass = obj.getClass();

            // Kiểm tra các field khai báo trong annotation UniqueList của obj có bị trùng trong cơ sở dữ liệu không
            for (Unique uniqueConstraint : uniqueConstraints) {
                String idField = uniqueConstraint.idField();
                // A null id, from an unset or unreadable id field, means a new record, so no row
                // is excluded from the match.
                Object idValue = getFieldValue(obj, idField);
                String field = uniqueConstraint.field();
                String message = uniqueConstraint.message();

                Object fieldValue = getFieldValue(obj, field);

                // Null values are neither checked nor recorded, so a later entry for the same
                // field is skipped here too.
                if (fieldValue == null) {
                    continue;
                }

                // Tránh kiểm tra lại các field đã được kiểm tra
                if (processedFields.contains(field)) {
                    continue;
                }
                processedFields.add(field);

                // Mongo is used only when the type says so, case-insensitively, and the optional
                // template bean exists; otherwise JPA runs.
                if ("mongo".equalsIgnoreCase(dbType) && mongoTemplate != null) {
                    Query query = new Query();
                    query.addCriteria(Criteria.where(field).is(fieldValue));

                    // Bỏ qua chính bản ghi đang sửa
                    if (idValue != null) {
                        query.addCriteria(Criteria.where(idField).ne(idValue));
                    }
                    if (mongoTemplate.exists(query, objClass)) {
                        isValid = false;
                        buildViolation(context, message, field);
                    }
                } else {
                    String entityName = objClass.getSimpleName();
                    // Entity and column names come from the class's simple name and the
                    // annotation, e.g. class User, field email, id 5 gives "SELECT 1 FROM User
                    // WHERE email = :fieldValue AND id <> :idValue".
                    String queryString = String.format("SELECT 1 FROM %s WHERE %s = :fieldValue", entityName, field);
                    if (idValue != null) {
                        queryString += String.format(" AND %s <> :idValue", idField);
                    }
                    var query = entityManager.createQuery(queryString).setParameter("fieldValue", fieldValue);
                    if (idValue != null) {
                        query.setParameter("idValue", idValue);
                    }
                    if (!query.getResultList().isEmpty()) {
                        isValid = false;
                        buildViolation(context, message, field);
                    }
                }
            }

            return isValid;
        } catch (Exception e) {
            System.err.println(e.getMessage());
            // A failed check must not pass the object as valid.
            throw new ValidationException(e);
        }
    }

    /**
     * Looks only at fields declared on the object's own class; a missing field or failed access
     * returns null.
     */
    private Object getFieldValue(Object obj, String fieldName) {
        try {
            Field field = obj.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(obj);
        } catch (Exception e) {
            // không làm gì cả, return null
        }
        return null;
    }

    private void buildViolation(ConstraintValidatorContext context, String message, String field) {
        // Dropping the default violation leaves only the per-field messages built here.
        context.disableDefaultConstraintViolation();
        context.buildConstraintViolationWithTemplate(message).addPropertyNode(field).addConstraintViolation();
    }
}
