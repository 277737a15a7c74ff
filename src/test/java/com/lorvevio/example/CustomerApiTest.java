/*
 * Drives the customer endpoints end to end through MockMvc: two creates, a duplicate create, an
 * empty create, then edits of the first customer. Every step shares one database within the test
 * method, so each later request relies on the rows that earlier requests stored.
 */
package com.lorvevio.example;

import static org.hamcrest.Matchers.matchesPattern;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jayway.jsonpath.JsonPath;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

// Runs against H2; MongoCustomerApiTest runs the same cases against the MongoDB stand-in.
@SpringBootTest
@AutoConfigureMockMvc
class CustomerApiTest {

    @Autowired
    private MockMvc mockMvc;

    private ResultActions send(MockHttpServletRequestBuilder request, String json) throws Exception {
        return mockMvc.perform(request.contentType(MediaType.APPLICATION_JSON).content(json));
    }

    @Test
    void createsAndEditsCustomersWithUniqueEmailAndPhone() throws Exception {
        // The raw response body is kept so the generated id can be read for the edits below.
        String first = send(post("/customers"), "{\"email\":\"a@x.vn\",\"phone\":\"0901\"}")
                .andExpect(status().isOk()).andExpect(jsonPath("$.code").value(matchesPattern("KH\\d{4}")))
                .andReturn().getResponse().getContentAsString();
        send(post("/customers"), "{\"email\":\"b@x.vn\",\"phone\":\"0902\"}")
                .andExpect(status().isOk()).andExpect(jsonPath("$.code").value(matchesPattern("KH\\d{4}")));
        // Repeats both values of the first customer, so each Unique entry reports its own message
        // under errorMessage, keyed by field name.
        send(post("/customers"), "{\"email\":\"a@x.vn\",\"phone\":\"0901\"}")
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.title").value(ExampleApplication.TITLE))
                .andExpect(jsonPath("$.errorMessage.email").value("Email already exists"))
                .andExpect(jsonPath("$.errorMessage.phone").value("Phone already exists"));
        // Expects a body with neither email nor phone to be accepted.
        send(post("/customers"), "{}").andExpect(status().isOk());

        String id = JsonPath.read(first, "$.id");
        // The test expects the customer's own email to be accepted when its id is sent, while the
        // phone changes to 0909.
        send(put("/customers"), "{\"id\":\"" + id + "\",\"email\":\"a@x.vn\",\"phone\":\"0909\"}")
                .andExpect(status().isOk()).andExpect(jsonPath("$.phone").value("0909"));
        // Taking the second customer's email under the first customer's id must fail.
        send(put("/customers"), "{\"id\":\"" + id + "\",\"email\":\"b@x.vn\"}")
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.errorMessage.email").value("Email already exists"));
        // Without an id, the edit is rejected by the controller's own check rather than by field
        // validation.
        send(put("/customers"), "{\"email\":\"c@x.vn\"}")
                .andExpect(status().isBadRequest()).andExpect(jsonPath("$.errorMessage.id").value("Id is required"));
    }
}
