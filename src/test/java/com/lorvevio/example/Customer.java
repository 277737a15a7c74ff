/*
 * Example entity whose email and phone must not match another stored customer; the class-level
 * UniqueList checks both before a save.
 */
package com.lorvevio.example;

import com.lorvevio.validation.Unique;
import com.lorvevio.validation.UniqueList;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

@Entity
@UniqueList({
    @Unique(field = "email", message = "Email already exists"),
    @Unique(field = "phone", message = "Phone already exists")
})
public class Customer {
    // UUID key, matching Unique's default idField name.
    @Id
    @GeneratedValue(strategy = GenerationType.UUID)
    public String id;
    public String code;
    public String email;
    public String phone;
}
