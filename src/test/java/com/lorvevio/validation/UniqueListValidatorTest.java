/*
 * Ensures that a database failure during the uniqueness lookup surfaces as a ValidationException
 * instead of letting the object pass as valid.
 */
package com.lorvevio.validation;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.lorvevio.example.Customer;

import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceException;
import jakarta.validation.ValidationException;

import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

class UniqueListValidatorTest {

    @Test
    void failedQueryIsNotReportedValid() {
        EntityManager entityManager = mock(EntityManager.class);
        // Any createQuery call throws, as if the database were unreachable.
        when(entityManager.createQuery(anyString())).thenThrow(new PersistenceException("database unavailable"));
        UniqueListValidator validator = new UniqueListValidator();
        // No Spring context starts here, so the mocked EntityManager is placed into the field by
        // reflection.
        ReflectionTestUtils.setField(validator, "entityManager", entityManager);
        // Uses Customer's real annotation, so both the email and phone entries are configured.
        validator.initialize(Customer.class.getAnnotation(UniqueList.class));
        Customer customer = new Customer();
        customer.email = "a@x.vn";
        assertThrows(ValidationException.class, () -> validator.isValid(customer, null));
    }
}
