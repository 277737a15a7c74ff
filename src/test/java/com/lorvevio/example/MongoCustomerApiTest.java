/*
 * Reruns every inherited API test with app.db.type set to mongo.
 */
package com.lorvevio.example;

import org.springframework.test.context.TestPropertySource;

@TestPropertySource(properties = "app.db.type=mongo")
class MongoCustomerApiTest extends CustomerApiTest {
}
